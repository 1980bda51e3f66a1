/*
 * Holds one stream's listing as a Gson-mapped object that can also be passed as a Parcelable. The
 * Parcel constructor and writeToParcel must handle the same fields in the same order, because
 * parcel values are read back by position. Equality and hashing look only at streamId and name, so
 * two models with different details can still match. Several fields carry defaults, such as "" for
 * streamId and seriesId and "0" for tvArchive and watchTime, which stay when the JSON leaves those
 * keys out. Null text fields do not always come back as null after a parcel round trip.
 */
package com.velbevel.devplayer.models

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import app.ui.RecordingManager
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * Carries one stream's listing data. The parcel form holds every field except userId and
 * seasonNumber, so a copy read back from a parcel has them at their defaults ("" and 0).
 */
@Keep
class StreamDataModel() :
    Parcelable {
    @SerializedName("name")
    var name: String? = null

    @SerializedName("stream_type")
    var streamType: String? = null

    /**
     * Starts as "" rather than null and is one of the two fields that equals and hashCode compare.
     */
    @SerializedName("stream_id")
    var streamId: String? = ""

    @SerializedName("stream_icon")
    var streamIcon: String? = null

    @SerializedName("added")
    var added: String? = null

    @SerializedName("container_extension")
    var containerExtension: String? = null

    @SerializedName("plot")
    var plot: String? = null

    /**
     * Gson reads either "cast" or "casts" into this field but always writes it as "cast"; the same
     * applies to the other alternate keys below.
     */
    @SerializedName("cast", alternate = ["casts"])
    var cast: String? = null

    @SerializedName("director")
    var director: String? = null

    @SerializedName("genre")
    var genre: String? = null

    @SerializedName("releaseDate", alternate = ["releasedate"])
    var releaseDate: String? = null

    @SerializedName("rating")
    var rating: String? = null

    @SerializedName("rating_5based", alternate = ["rating_based_star"])
    var rating5based: String? = null

    @SerializedName("youtube_trailer")
    var youtubeTrailer: String? = null

    @SerializedName("actors")
    var actors: String? = null

    @SerializedName("num")
    var num: Int = 0

    @SerializedName("cover_big")
    var coverBig: String? = null

    @SerializedName("cover")
    var cover: String? = null

    @SerializedName("description")
    var description: String? = null

    @SerializedName("duration")
    var duration: String? = null

    @SerializedName("movie_image")
    var movieImage: String? = null

    @SerializedName("category_id")
    var categoryId: String? = null

    @SerializedName("epg_channel_id")
    var epgChannelId: String? = null

    @SerializedName("category_name")
    var categoryName: String? = null

    /**
     * Gson reads and writes this field through StringOrArrayAdapter instead of its default string
     * handling.
     */
    @SerializedName("backdrop_path")
    @JsonAdapter(StringOrArrayAdapter::class)
    var backdropPath: String? = null

    @SerializedName("series_id")
    var seriesId: String? = ""

    @SerializedName("last_modified")
    var lastModified: String? = null

    /**
     * Keeps "0" when the JSON has no tv_archive key, because Gson builds the object through the
     * no-argument constructor.
     */
    @SerializedName("tv_archive")
    var tvArchive: String? =
        "0"

    @SerializedName("watchtime")
    var watchTime: String? = "0"

    /**
     * Has no SerializedName, so Gson matches it on the JSON key "seasonNumber".
     */
    var seasonNumber: Int = 0 // store season number

    var episodeId: Int = 0

    @SerializedName("playlist_category_id")
    var playlistCategoryId: String? = null
    /**
     * Has no SerializedName, so Gson uses the key "url"; isFromAppLive depends on it.
     */
    var url: String? = null

    @SerializedName("userid")
    var userId: String = ""

    /**
     * Reads fields in exactly the order writeToParcel writes them. Moving a line on either side
     * shifts every field after it. A null name, playlistCategoryId or url comes back as "".
     */
    constructor(parcel: Parcel) : this() {
        name = parcel.readString() ?: ""
        streamType = parcel.readString()
        streamId = parcel.readString()
        streamIcon = parcel.readString()
        added = parcel.readString()
        containerExtension = parcel.readString()
        plot = parcel.readString()
        cast = parcel.readString()
        director = parcel.readString()
        genre = parcel.readString()
        releaseDate = parcel.readString()
        rating = parcel.readString()
        rating5based = parcel.readString()
        youtubeTrailer = parcel.readString()
        actors = parcel.readString()
        // Matches writeValue in writeToParcel, which stores a type tag before the number, so
        // readValue and the Int cast must stay paired with it.
        num = parcel.readValue(Int::class.java.classLoader) as Int
        coverBig = parcel.readString()
        cover = parcel.readString()
        description = parcel.readString()
        duration = parcel.readString()
        movieImage = parcel.readString()
        categoryId = parcel.readString()
        epgChannelId = parcel.readString()
        categoryName = parcel.readString()
        backdropPath = parcel.readString()
        seriesId = parcel.readString()
        lastModified = parcel.readString()
        tvArchive = parcel.readString()
        watchTime = parcel.readString()
        playlistCategoryId = parcel.readString() ?: ""
        url = parcel.readString() ?: ""
        // episodeId is last on both sides and uses the writeInt and readInt pair.
        episodeId = parcel.readInt()
    }

    override fun equals(other: Any?): Boolean {
        // A null other has a null class, which never equals this class, so the method returns
        // false without a cast.
        if (this.javaClass != other?.javaClass)
            return false
        // Example: two models with streamId "12" and name "News" are equal even when their urls or
        // ratings differ.
        if (((other as StreamDataModel).streamId == this.streamId) &&
            (other.name == this.name)
        )
            return true
        else
            return false
    }

    fun isEpgImported(): Boolean {
        // Ignores this instance's fields and returns the same answer for every model.
        return RecordingManager.isEpgImported()
    }

    // True when there is no url or the url refers to the app's own package
    fun isFromAppLive(): Boolean {
        // The match ignores case, so a url that contains "ORG.EXAMPLE.TVPLAYER" also returns true.
        return if (url.isNullOrEmpty()) true else url!!.contains("org.example.tvplayer", true)
    }

    /**
     * Folds the fields that equals compares, name and streamId, with a multiplier of 31 and null
     * contributing 0, so equal models hash alike.
     */
    override fun hashCode(): Int {
        var result = name?.hashCode() ?: 0
        result = 31 * result + (streamId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // Shows only tvArchive and epgChannelId, so other fields will not appear in logs.
        return "StreamDataModel:{tvArchive=$tvArchive, epg_channel_id=$epgChannelId}"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null name or streamIcon is written as "", so the copy read back has "" instead of
        // null.
        parcel.writeString(name ?: "")
        parcel.writeString(streamType)
        parcel.writeString(streamId)
        parcel.writeString(streamIcon ?: "")
        parcel.writeString(added)
        parcel.writeString(containerExtension)
        parcel.writeString(plot)
        parcel.writeString(cast)
        parcel.writeString(director)
        parcel.writeString(genre)
        parcel.writeString(releaseDate)
        parcel.writeString(rating)
        parcel.writeString(rating5based)
        parcel.writeString(youtubeTrailer)
        parcel.writeString(actors)
        parcel.writeValue(num)
        parcel.writeString(coverBig)
        parcel.writeString(cover)
        parcel.writeString(description)
        parcel.writeString(duration)
        parcel.writeString(movieImage)
        parcel.writeString(categoryId)
        parcel.writeString(epgChannelId)
        parcel.writeString(categoryName)
        parcel.writeString(backdropPath)
        parcel.writeString(seriesId)
        parcel.writeString(lastModified)
        parcel.writeString(tvArchive)
        parcel.writeString(watchTime)
        parcel.writeString(playlistCategoryId)
        parcel.writeString(url)
        parcel.writeInt(episodeId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android's Parcel
     * uses to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<StreamDataModel> {
        override fun createFromParcel(parcel: Parcel): StreamDataModel {
            return StreamDataModel(parcel)
        }

        override fun newArray(size: Int): Array<StreamDataModel?> {
            return arrayOfNulls(size)
        }
    }
}
