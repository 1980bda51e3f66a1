/*
 * Holds one episode and its saved watch position; being Serializable, it can travel in a Bundle or
 * Intent. Only image lacks a serialized name, so Gson fills it from an image key, not from
 * info.movie_image.
 */
package com.velbevel.devplayer.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** One episode of a series (get_series_info), also a row of table_series_recent_watch. */
class EpisodeSeasonModel : Serializable {
    @SerializedName("id")
    var episodeId: Int? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("season")
    var seasonNumber: Int? = null

    @SerializedName("episode_num")
    var episodeNum: String? = null

    @SerializedName("container_extension")
    var containerExtension: String? = null

    /** info.movie_image of the episode */
    var image: String? = null

    /**
     * Starts at 0 until a position is stored.
     */
    @SerializedName("watchtime")
    var watchTime: Long = 0

    @SerializedName("userid")
    var userId: String? = null
}
