/*
 * Reads and writes local streams, categories, favourites and continue-watching data, and hands
 * each database call to io so suspend callers can use it from any dispatcher. Profile-bound rows
 * are filtered by AppPrefs.userId(), which is read at each call, so a profile switch shows up on
 * the next query. Continue-watching data sits in two tables: table_recent_watches for streams and
 * series, with watch time and current episode, and table_series_recent_watch for single episodes
 * with their own watch time. getStreams is the single entry point for the player's lists and
 * routes each request to one of these stores.
 */
package app.repository

import android.content.ContentValues
import app.coroutines.CoroutineDispatchers
import app.database.EpgDatabase
import app.database.ParentalControlDatabase
import app.database.RecentWatchDatabase
import app.database.StreamDatabase
import app.database.streams
import app.playlist.ActionHelper
import app.prefs.AppPrefs
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.models.StreamDataModel
import kotlinx.coroutines.withContext

/** Local data of the current profile. Every call runs on the IO dispatcher. */
class AppRepository(
    val streamDatabase: StreamDatabase,
    val recentWatchDatabase: RecentWatchDatabase,
    val parentalControlDatabase: ParentalControlDatabase,
    val epgDatabase: EpgDatabase,
    val actionHelper: ActionHelper,
    val dispatchers: CoroutineDispatchers
) {
    /**
     * Runs the block under withContext on dispatchers.io and returns its value; exceptions from
     * the block propagate to the caller.
     */
    private suspend fun <T> io(block: () -> T): T = withContext(dispatchers.io) { block() }

    private fun recent() = recentWatchDatabase.db()

    /** Series rows are matched by series_id, the rest by stream_id. */
    private fun key(type: String?) = if (type == "series") "series_id" else "stream_id"

    suspend fun saveStreams(list: ArrayList<StreamDataModel>, type: String, checkExists: Boolean) =
        io { streamDatabase.insertStreams(list, type, checkExists) }

    suspend fun saveCategories(list: ArrayList<CategoryModel>, type: String, checkExists: Boolean) =
        io { streamDatabase.insertCategories(list, type, checkExists) }

    suspend fun dropBackDropTable() = withContext(dispatchers.io) { DropBackDropTable(this@AppRepository).execute() }

    /** The 20 newest imported streams of [type] (series, which have no added time, by last_modified). */
    suspend fun getRecentlyAdded(type: String) = io {
        // COALESCE takes added when present and last_modified otherwise, and the CAST makes them
        // compare as numbers, so 100 ranks above 99 even if the values are stored as text.
        streamDatabase.db().query(
            "table_streams", null, "stream_type=?", arrayOf(type), null, null, "CAST(COALESCE(added, last_modified) AS INTEGER) DESC", "20"
        ).streams()
    }

    /** The profile's continue-watching rows of [type], newest first. */
    suspend fun getRecentWatch(type: String) = io {
        // Filters on both profile and stream type, so another profile's rows never appear; id DESC
        // puts the highest id first.
        recent().query(
            "table_recent_watches", null, "userid=? AND stream_type=?", arrayOf(AppPrefs.userId(), type),
            null, null, "id DESC"
        ).streams()
    }

    suspend fun getCategories(kind: String, streamType: String) = io { streamDatabase.getCategories(kind, streamType) }

    suspend fun hasItems(categoryId: String?, type: String, streamType: String) =
        io { streamDatabase.getStreams(type, categoryId, null, 1).isNotEmpty() }

    suspend fun isRecentWatchAdded(id: String?, type: String?) = io {
        // The column follows key(type) and a null id is matched as "", e.g. type "series" with id
        // "7" looks for series_id 7 within the current profile.
        recentWatchDatabase.exists("table_recent_watches", "${key(type)}=? AND userid=?", arrayOf(id ?: "", AppPrefs.userId()))
    }

    /**
     * Nothing here checks for an existing row; isRecentWatchAdded and deleteRecentWatch are the
     * checks this class offers.
     */
    suspend fun addRecentWatch(model: StreamDataModel) =
        io { recent().insert("table_recent_watches", null, recentWatchDatabase.buildStreamValues(model, AppPrefs.userId())) }

    /** Removes the stored row, so that the insert which follows is the newest one. */
    suspend fun deleteRecentWatch(id: String?, type: String) = io {
        // Returns how many rows were deleted, 0 when none matched; stream_type must equal type
        // exactly.
        recent().delete("table_recent_watches", "stream_id=? AND stream_type=? AND userid=?", arrayOf(id ?: "", type, AppPrefs.userId()))
    }

    suspend fun updateEpisodeWatchTime(episodeId: Int?, position: Long) = io {
        // The position goes into watchtime as text, and a null episodeId becomes the text "null"
        // in the filter. When the episode has no row yet, nothing changes and 0 is returned, so
        // isEpisodeAdded and addEpisodeWatch cover the first save.
        recent().update(
            "table_series_recent_watch", ContentValues().apply { put("watchtime", position.toString()) },
            "episode_id=? AND userid=?", arrayOf(episodeId.toString(), AppPrefs.userId())
        )
    }

    suspend fun isEpisodeAdded(episodeId: Int?) = io {
        recentWatchDatabase.exists("table_series_recent_watch", "episode_id=? AND userid=?", arrayOf(episodeId.toString(), AppPrefs.userId()))
    }

    suspend fun addEpisodeWatch(episode: EpisodeSeasonModel) =
        io { recent().insert("table_series_recent_watch", null, recentWatchDatabase.buildEpisodeValues(episode, AppPrefs.userId())) }

    suspend fun updateRecentWatchTime(streamId: String?, position: Long) = io {
        // Matches stream_id and profile only, not stream type, so every row with that id in the
        // profile gets the new position.
        recent().update(
            "table_recent_watches", ContentValues().apply { put("watchtime", position.toString()) },
            "stream_id=? AND userid=?", arrayOf(streamId ?: "", AppPrefs.userId())
        )
    }

    suspend fun updateSeriesWatch(episodeId: Int, seasonNumber: Int, seriesId: String?) = io {
        // Points the series' continue-watching row at an episode and season, both stored as text;
        // a null seriesId is matched as "".
        recent().update(
            "table_recent_watches",
            ContentValues().apply { put("episode_id", episodeId.toString()); put("season_number", seasonNumber.toString()) },
            "series_id=? AND userid=?", arrayOf(seriesId ?: "", AppPrefs.userId())
        )
    }

    /**
     * The player's channel list: recent_watch_* lists read the continue-watching rows, other
     * list types read StreamDatabase (see StreamDatabase.table).
     */
    suspend fun getStreams(categoryType: String, categoryId: String?, streamFormat: String?): ArrayList<StreamDataModel> =
        if (categoryType.startsWith("recent_watch_")) getRecentWatch(categoryType.removePrefix("recent_watch_"))
        else io {
            // This branch is reached only by types without the recent_watch_ prefix; those with it
            // read getRecentWatch, e.g. "recent_watch_movie" reads "movie". Only live, movie and
            // series pass on as a stream type, and any other list type, such as "playlist", sends
            // null.
            val streamType = categoryType.takeIf { it == "live" || it == "movie" || it == "series" }
            streamDatabase.getStreams(categoryType, categoryId, streamType)
        }

    suspend fun getFavourites(type: String) = io { streamDatabase.getStreams("favourite", null, type) }

    suspend fun removeStream(model: StreamDataModel, listType: String) = io {
        // Series rows are removed by seriesId and all others by streamId, together with the stream
        // type, the list type and the playlist id.
        streamDatabase.removeStream(if (model.streamType == "series") model.seriesId else model.streamId, model.streamType, listType, model.playlistCategoryId)
    }
}
