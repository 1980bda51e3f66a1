/*
 * Moves app data between the SQLite-backed databases and JSON for backup and restore. The suspend
 * restore methods switch to the IO dispatcher, map each JSON array element with Gson into a model,
 * and then pick a destination by the tableName string: one name goes to a dedicated database,
 * every other name goes to streamDatabase. The export getters read a table and turn it into a
 * JSONArray, either through Gson via toJson or through parser.streamsToJson for stream lists.
 * Recent series, settings export and settings restore are handed to separate action classes that
 * receive this instance; RestoreRecentSeriesAction reaches recentWatchDatabase through its public
 * properties.
 */
package app.repository

import android.content.ContentValues
import android.database.sqlite.SQLiteFullException
import android.util.Log
import app.auth.ErrorLogger
import app.database.ExternalPlayerDatabase
import app.database.MultiUserDatabase
import app.database.ParentalControlDatabase
import app.database.RecentWatchDatabase
import app.database.StreamDatabase
import app.coroutines.CoroutineDispatchers
import app.playlist.StreamJsonHelper
import app.utils.parseNum
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.ExternalPlayerModelClass
import com.velbevel.devplayer.models.MultiUserDBModel
import com.velbevel.devplayer.models.StreamDataModel
import com.google.gson.Gson
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * The databases are public vals so that actions built around this instance can use them directly,
 * as RestoreRecentSeriesAction does with recentWatchDatabase.
 */
class BackUpRepository(
    val streamDatabase: StreamDatabase,
    val recentWatchDatabase: RecentWatchDatabase,
    val parentalControlDatabase: ParentalControlDatabase,
    val multiUserDatabase: MultiUserDatabase,
    val externalPlayerDatabase: ExternalPlayerDatabase,
    val dispatchers: CoroutineDispatchers,
    val parser: StreamJsonHelper
) {


    /**
     * Restores category rows on the IO dispatcher, and a null or empty array does nothing. With
     * tableName "table_parental_control" each model becomes one row in the parental control
     * database. Any other tableName sends the whole list to streamDatabase.insertCategories under
     * the fixed name "playlist_category", so the given name only chooses the branch. Example:
     * three objects where Gson rejects one yield two rows.
     */
    suspend fun restorePlaylistCategories(playlistCategories: JSONArray?, tableName: String) =
        withContext(dispatchers.io) {
            val categoryModelList: ArrayList<CategoryModel>? =
                if (playlistCategories != null && playlistCategories.length() > 0) {
                    run {
                        val gson = Gson()
                        Log.i("BackupManager", "Playlist Category->$playlistCategories")

                        run {
                            val list = ArrayList<CategoryModel>()
                            for (i in 0 until playlistCategories.length()) {
                                // Elements must be JSON objects: getJSONObject is outside the try,
                                // so a non-object element throws out of the whole restore, while
                                // only Gson mapping failures are skipped per entry.
                                val jsonObject = playlistCategories.getJSONObject(i)
                                // Entries that can't be parsed are skipped
                                val item = try {
                                    gson.fromJson(
                                        jsonObject.toString(),
                                        CategoryModel::class.java
                                    )
                                } catch (e: Exception) {
                                    null
                                }
                                if (item != null) list.add(item)
                            }
                            list
                        }
                    }

                } else {
                    null
                }
            // Also false when every entry was skipped, so an array of unparseable objects writes
            // nothing.
            if (!categoryModelList.isNullOrEmpty()) {
                if (tableName == "table_parental_control") {
                    val writableDatabase = parentalControlDatabase.writableDatabase
                    try {
                        for (categoryModel in categoryModelList) {
                            // A fresh ContentValues per model; the model's playlistId fills the
                            // userid column.
                            val cv = ContentValues()
                            cv.put(
                                "userid",
                                categoryModel.playlistId
                            )
                            cv.put(
                                "category_id",
                                categoryModel.categoryId
                            )
                            cv.put(
                                "category_type",
                                categoryModel.categoryType
                            )
                            cv.put(
                                "category_name",
                                categoryModel.categoryName
                            )
                            // Rows are inserted one at a time with no surrounding transaction, so
                            // an exception partway leaves the earlier rows stored; a null
                            // writableDatabase skips the insert without error.
                            writableDatabase?.insert(
                                "table_parental_control",
                                null,
                                cv
                            )
                        }
                    } catch (e: SQLiteFullException) {
                        e.printStackTrace()
                        ErrorLogger.logError(parentalControlDatabase, "${e.cause}")
                        ErrorLogger.logException(e)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ErrorLogger.logError(parentalControlDatabase, "${e.cause}")
                        ErrorLogger.logException(e)
                    }
                } else {
                    // The flag true is passed through as is; its effect is decided inside
                    // insertCategories.
                    streamDatabase.insertCategories(categoryModelList, "playlist_category", true)
                }
            }
        }

    /**
     * Restores stream rows on the IO dispatcher. Unlike category restore, no entry is dropped: if
     * Gson cannot map an object, a model is rebuilt from the keys it has, so the list length
     * equals the input length. tableName "recent_watch_movie" sends rows to table_recent_watches
     * in recentWatchDatabase; any other name is passed unchanged to streamDatabase.insertStreams
     * as the target.
     */
    suspend fun restoreStreams(streamsJson: JSONArray?, tableName: String) =
        withContext(dispatchers.io) {
            @Suppress("RemoveExplicitTypeArguments")
            val streamList: ArrayList<StreamDataModel>? =
            if (streamsJson != null && streamsJson.length() > 0) {

                val gson = Gson()
                val list = ArrayList<StreamDataModel>()
                for (i in 0 until streamsJson.length()) {
                    val jsonObject = streamsJson.getJSONObject(i)

                    val item = try {
                        gson.fromJson(jsonObject.toString(), StreamDataModel::class.java)
                    } catch (e: Exception) {
                        // Gson failed, so read the known keys one by one
                        StreamDataModel().apply {
                            // Each key is copied only if present, so missing keys keep the
                            // defaults of StreamDataModel(); an object with just "name" and "num"
                            // yields a model with those two fields set, num run through parseNum.
                            if (jsonObject.has("userid")) {
                                userId = jsonObject.getString("userid")
                            }
                            if (jsonObject.has("name")) {
                                name = jsonObject.getString("name")
                            }
                            if (jsonObject.has("num")) {
                                num = parseNum(jsonObject.getString("num"))
                            }

                            if (jsonObject.has("stream_id")) {
                                streamId = jsonObject.getString("stream_id")
                            }
                            if (jsonObject.has("series_id")) {
                                seriesId = jsonObject.getString("series_id")
                            }
                            if (jsonObject.has("stream_icon")) {
                                streamIcon = jsonObject.getString("stream_icon")
                            }
                            if (jsonObject.has("stream_type")) {
                                streamType = jsonObject.getString("stream_type")
                            }
                            if (jsonObject.has("container_extension")) {
                                containerExtension = jsonObject.getString("container_extension")
                            }

                            if (jsonObject.has("actors")) {
                                actors =
                                    jsonObject.getString("actors")
                            }
                            if (jsonObject.has("genre")) {
                                genre =
                                    jsonObject.getString("genre")
                            }
                            if (jsonObject.has("backdrop_path")) {
                                backdropPath = jsonObject.getString("backdrop_path")
                            }

                            if (jsonObject.has("youtube_trailer")) {
                                youtubeTrailer = jsonObject.getString("youtube_trailer")
                            }
                            if (jsonObject.has("director")) {
                                director = jsonObject.getString("director")
                            }

                            if (jsonObject.has("added")) {
                                added = jsonObject.getString("added")
                            }
                            if (jsonObject.has("last_modified")) {
                                lastModified = jsonObject.getString("last_modified")
                            }

                            if (jsonObject.has("rating")) {
                                rating = jsonObject.getString("rating")
                            }
                            if (jsonObject.has("rating_based_star")) {
                                // Fallback keys must match the backup JSON exactly, and several
                                // differ from the property names: rating_based_star fills
                                // rating5based, casts fills cast, and releaseDate is read in camel
                                // case.
                                rating5based = jsonObject.getString("rating_based_star")
                            }
                            if (jsonObject.has("duration")) {
                                duration = jsonObject.getString("duration")
                            }
                            if (jsonObject.has("releaseDate")) {
                                releaseDate = jsonObject.getString("releaseDate")
                            }

                            if (jsonObject.has("category_name")) {
                                categoryName = jsonObject.getString("category_name")
                            }
                            if (jsonObject.has("category_id")) {
                                categoryId = jsonObject.getString("category_id")
                            }
                            if (jsonObject.has("playlist_category_id")) {
                                playlistCategoryId = jsonObject.getString("playlist_category_id")
                            }

                            if (jsonObject.has("plot")) {
                                plot = jsonObject.getString("plot")
                            }
                            if (jsonObject.has("description")) {
                                description =
                                    jsonObject.getString("description")
                            }
                            if (jsonObject.has("casts")) {
                                cast = jsonObject.getString("casts")
                            }
                            if (jsonObject.has("cover")) {
                                cover = jsonObject.getString("cover")
                            }
                            if (jsonObject.has("cover_big")) {
                                coverBig = jsonObject.getString("cover_big")
                            }
                            if (jsonObject.has("movie_image")) {
                                movieImage = jsonObject.getString("movie_image")
                            }
                            if (jsonObject.has("epg_channel_id")) {
                                epgChannelId = jsonObject.getString("epg_channel_id")
                            }
                            if (jsonObject.has("tv_archive")) {
                                tvArchive = jsonObject.getString("tv_archive")
                            }
                            if (jsonObject.has("watchtime")) {
                                watchTime = jsonObject.getString("watchtime")
                            }

                        }
                    }

                    // Every input object adds exactly one entry, either Gson's result or the
                    // rebuilt model.
                    list.add(item)
                }
                list

            } else {
                null
            }

            if (!streamList.isNullOrEmpty()) {
                if (tableName == "recent_watch_movie") {
                    Log.i(tableName, "list->$streamList")
                    if (streamList.isNotEmpty()) {
                        try {
                            recentWatchDatabase.apply {
                                // database is a field on recentWatchDatabase that the insert below
                                // reads, so it must point at the writable handle before the loop.
                                database = writableDatabase
                                if (streamList.isNotEmpty()) {
                                    for (itemStream in streamList) {
                                        val contentValues =
                                            buildStreamValues(itemStream, itemStream.userId)
                                        database?.insert("table_recent_watches", null, contentValues)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ErrorLogger.logError(recentWatchDatabase, "${e.cause}")
                            ErrorLogger.logException(e)
                        }
                    }
                } else {
                    Log.i(tableName, "list->$streamList")
                    // tableName becomes the destination; the true flag's effect lies in
                    // insertStreams.
                    streamDatabase.insertStreams(
                        streamList, tableName, true
                    )
                }
            }
        }

    /**
     * Shared by the export and sync methods below; the restore methods above each build their own
     * Gson.
     */
    private val gson = Gson()

    /**
     * Serializes with Gson to a string and parses it back into a JSONArray, so keys follow the
     * models' Gson field names; an empty list gives an empty array.
     */
    private fun toJson(list: List<Any>) = JSONArray(gson.toJson(list))

    /** Every stored profile; an empty array, never null, when there is none. */
    fun getMultiUsers(): JSONArray = toJson(multiUserDatabase.getAll())

    /**
     * Stream tables are exported through parser.streamsToJson with a label instead of toJson.
     */
    fun getFavorites() = parser.streamsToJson(streamDatabase.getAll("table_favorite"), "favourite")

    fun getPlaylistCategories() = toJson(streamDatabase.getAllCategories("table_playlist_categories"))

    fun getPlaylistStreams() = parser.streamsToJson(streamDatabase.getAll("table_playlist_stream"), "playlist")

    /**
     * The label matches the tableName that restoreStreams checks to route rows back into
     * table_recent_watches.
     */
    fun getRecentWatches() = parser.streamsToJson(recentWatchDatabase.getAllStreams(), "recent_watch_movie")

    /**
     * Episodes go through plain Gson, and syncRecentSeries maps them back with Gson into
     * EpisodeSeasonModel.
     */
    fun getSeriesRecentWatches() = toJson(recentWatchDatabase.getAllEpisodes())

    fun getExternalPlayer() = toJson(externalPlayerDatabase.getExternalPlayers())

    /** Locks of every profile; playlistId carries the owner, as restorePlaylistCategories expects. */
    fun getParentalControl() = toJson(parentalControlDatabase.getAll())

    /**
     * Builds the settings object by invoking a SettingsBackup made around this repository,
     * suspending until that call returns.
     */
    suspend fun getSettings(): JSONObject = SettingsBackup(this)()

    /**
     * Clears the five databases in order on the caller's thread, not the IO dispatcher; an
     * exception from one clearAll stops the later ones.
     */
    fun clearAppData() {
        streamDatabase.clearAll()
        recentWatchDatabase.clearAll()
        parentalControlDatabase.clearAll()
        multiUserDatabase.clearAll()
        externalPlayerDatabase.clearAll()
    }

    /** Stores the backed-up profiles (same id replaces); false when the array can't be read. */
    fun syncUsers(users: JSONArray): Boolean = try {
        // The whole array is parsed before any insert, so one malformed element stores nothing; a
        // failing insert midway leaves the earlier profiles stored and still returns false.
        gson.fromJson(users.toString(), Array<MultiUserDBModel>::class.java).forEach { multiUserDatabase.insertOrReplace(it) }
        true
    } catch (e: Exception) {
        ErrorLogger.logException(e)
        false
    }

    /**
     * Runs synchronously on the caller's thread; entries Gson cannot map are skipped inside the
     * action.
     */
    fun syncRecentSeries(series: JSONArray) = RestoreRecentSeriesAction(this, series)()

    /**
     * No try here: a Gson parse failure reaches the caller, and all players are parsed before the
     * first insert.
     */
    fun syncExternalPlayer(players: JSONArray) {
        gson.fromJson(players.toString(), Array<ExternalPlayerModelClass>::class.java).forEach { externalPlayerDatabase.insert(it) }
    }

    /**
     * Delegates to RestoreSettings, which gets this repository and the settings object.
     */
    suspend fun syncSettings(settings: JSONObject) = RestoreSettings(this, settings).execute()
}
