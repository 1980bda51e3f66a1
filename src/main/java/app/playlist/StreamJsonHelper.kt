/*
 * Converts stream models into a JSON array of stream records, and stores an external player choice
 * read from JSON into the app preferences. The two methods share no state. streamsToJson maps
 * model fields to mostly snake_case keys. savePlayerSettings writes through the shared preferences
 * editor, with keys chosen by player type.
 */
package app.playlist

import com.velbevel.devplayer.models.ExternalPlayerModelClass
import com.velbevel.devplayer.models.StreamDataModel
import org.json.JSONArray
import org.json.JSONObject
import app.prefs.AppPrefs

class StreamJsonHelper {

    /**
     * Returns null rather than an empty array when the list is null or empty, so callers must
     * handle null.
     */
    fun streamsToJson(list: ArrayList<StreamDataModel>?, listType: String): JSONArray? {
        if (!list.isNullOrEmpty()) {
            val jsonArray = JSONArray()
            for (data in list) {
                val jsonObject = JSONObject()
                jsonObject.put("num", data.num)
                jsonObject.put("userid", data.userId)
                jsonObject.put("name", data.name)
                jsonObject.put("stream_type", data.streamType)
                jsonObject.put("stream_id", data.streamId)
                jsonObject.put("series_id", data.seriesId)
                jsonObject.put("last_modified", data.lastModified)
                jsonObject.put("stream_icon", data.streamIcon)
                jsonObject.put("added", data.added)
                jsonObject.put("category_id", data.categoryId)
                jsonObject.put("category_name", data.categoryName)
                jsonObject.put("container_extension", data.containerExtension)
                jsonObject.put("plot", data.plot)
                // Several keys differ from their field names: cast is written as casts and
                // rating5based as rating_based_star. Readers of this JSON must use these key
                // names.
                jsonObject.put("casts", data.cast)
                jsonObject.put("director", data.director)
                jsonObject.put("genre", data.genre)
                jsonObject.put("releaseDate", data.releaseDate)
                jsonObject.put("rating", data.rating)
                jsonObject.put("rating_based_star", data.rating5based)
                jsonObject.put("youtube_trailer", data.youtubeTrailer)
                jsonObject.put("actors", data.actors)
                jsonObject.put("cover", data.cover)
                jsonObject.put("cover_big", data.coverBig)
                jsonObject.put("movie_image", data.movieImage)
                jsonObject.put("backdrop_path", data.backdropPath)
                jsonObject.put("description", data.description)
                jsonObject.put("epg_channel_id", data.epgChannelId)
                jsonObject.put("tv_archive", data.tvArchive)
                jsonObject.put("duration", data.duration)
                jsonObject.put("watchtime", data.watchTime)
                // Only the playlist type adds a key beyond the common set, playlist_category_id;
                // every other list type yields just the common fields.
                when (listType) {
                    "playlist" -> {
                        jsonObject.put("category_name", data.categoryName)
                        jsonObject.put("playlist_category_id", data.playlistCategoryId)
                    }
                    "recent_watch_movie" -> {
                        jsonObject.put("watchtime", data.watchTime)
                    }
                }
                jsonArray.put(jsonObject)
            }
            return jsonArray
        }
        return null
    }

    /**
     * Does nothing unless both keys are present and both values are non-empty; an unknown
     * playerType also writes nothing.
     */
    fun savePlayerSettings(json: JSONObject, packageKey: String, appNameKey: String, playerType: String) {
        if (json.has(packageKey) && json.has(appNameKey)) {
            val playerData = ExternalPlayerModelClass()
            val packageName: String? = json.getString(packageKey)
            var appName: CharSequence? = json.getString(appNameKey)
            if (appName == null) appName = "Native Player"
            if (!packageName.isNullOrEmpty() && appName.isNotEmpty()) {
                playerData.packageName = packageName
                playerData.appName = appName.toString()
                // Each type writes its own name and package pair. For example, live writes
                // live_player_name and live_player_package_name, and tv_archive is stored under
                // the catchup keys. If the editor is null the writes are skipped, and apply saves
                // in the background.
                when (playerType) {
                    "live" -> {
                        AppPrefs.editor?.putString("live_player_name", playerData.appName)
                        AppPrefs.editor?.putString("live_player_package_name", playerData.packageName)
                        AppPrefs.editor?.apply()
                    }
                    "movie" -> {
                        AppPrefs.editor?.putString("movie_player_name", playerData.appName)
                        AppPrefs.editor?.putString("Movie_player_package_name", playerData.packageName)
                        AppPrefs.editor?.apply()
                    }
                    "series" -> {
                        AppPrefs.editor?.putString("series_player_name", playerData.appName)
                        AppPrefs.editor?.putString("series_player_package_name", playerData.packageName)
                        AppPrefs.editor?.apply()
                    }
                    "tv_archive" -> {
                        AppPrefs.editor?.putString("catchup_player_name", playerData.appName)
                        AppPrefs.editor?.putString("catchup_player_package_name", playerData.packageName)
                        AppPrefs.editor?.apply()
                    }
                }
            }
        }
    }
}
