/*
 * Holds continue-watching data in two tables. One has whole stream rows, built and read with the
 * shared StreamRows helpers. The other has episode rows with a watch position. Inserts are left to
 * callers through the exposed value builders, while this class removes stream rows for the current
 * profile and reads both tables for all profiles.
 */
package app.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import app.prefs.AppPrefs
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.models.StreamDataModel

/** Continue-watching rows per profile: streams (table_recent_watches) and episodes (table_series_recent_watch). */
class RecentWatchDatabase(context: Context) : BaseDatabase(
    context, "recent_watch.db", mapOf(
        "table_recent_watches" to FULL_STREAM_TABLE,
        "table_series_recent_watch" to
            "id INTEGER PRIMARY KEY,userid TEXT,episode_id TEXT,season_number TEXT,title TEXT,container_extension TEXT,watchtime TEXT"
    )
) {
    /**
     * Exposes the shared streamValues so callers write rows with the same column mapping as
     * StreamDatabase.
     */
    fun buildStreamValues(m: StreamDataModel, userId: String) = streamValues(m, userId)

    fun buildEpisodeValues(m: EpisodeSeasonModel, userId: String?) = ContentValues().apply {
        put("userid", userId)
        // Ids and season numbers are stored as text. A null model value becomes a null column, not
        // the text "null".
        put("episode_id", m.episodeId?.toString())
        put("season_number", m.seasonNumber?.toString())
        put("title", m.title)
        put("container_extension", m.containerExtension)
        put("watchtime", m.watchTime.toString())
    }

    fun readStreamData(c: Cursor) = readStream(c)

    /** True when [tableName] has the column [columnName]. */
    fun hasColumn(columnName: String?, tableName: String?): Boolean =
        db().rawQuery("SELECT name FROM pragma_table_info(?) WHERE name=?", arrayOf(tableName ?: "", columnName ?: ""))
            .use { it.count > 0 }

    /** mode "series" or "recent_watch_series": [id] is a series id, otherwise a stream id. */
    fun removeRecent(id: String?, mode: String) {
        // For example, removeRecent("42", "series") deletes rows whose series_id is 42. Any other
        // mode, such as "live", matches stream_id instead.
        val column = if (mode == "series" || mode == "recent_watch_series") "series_id" else "stream_id"
        db().delete("table_recent_watches", "$column=? AND userid=?", arrayOf(id ?: "", AppPrefs.userId()))
    }

    /**
     * There is no userid filter, so rows of every profile come back in id order.
     */
    fun getAllStreams() = db().query("table_recent_watches", null, null, null, null, null, "id").streams()

    fun getAllEpisodes(): ArrayList<EpisodeSeasonModel> =
        db().query("table_series_recent_watch", null, null, null, null, null, "id").use { c ->
            ArrayList<EpisodeSeasonModel>().also {
                while (c.moveToNext()) it.add(EpisodeSeasonModel().apply {
                    userId = c.getString(c.getColumnIndexOrThrow("userid"))
                    // Numbers that do not parse become null, and a missing or bad watch time
                    // becomes 0.
                    episodeId = c.getString(c.getColumnIndexOrThrow("episode_id"))?.toIntOrNull()
                    seasonNumber = c.getString(c.getColumnIndexOrThrow("season_number"))?.toIntOrNull()
                    title = c.getString(c.getColumnIndexOrThrow("title"))
                    containerExtension = c.getString(c.getColumnIndexOrThrow("container_extension"))
                    watchTime = c.getString(c.getColumnIndexOrThrow("watchtime"))?.toLongOrNull() ?: 0
                })
            }
        }
}
