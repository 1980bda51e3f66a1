/*
 * Restores recently watched series episodes from a JSON backup into table_series_recent_watch of
 * the repository's recentWatchDatabase. Entries Gson cannot map are skipped, the rest are inserted
 * one by one, and the database is closed afterwards.
 */
package app.repository

import android.content.ContentValues
import android.util.Log
import app.auth.ErrorLogger
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject

class RestoreRecentSeriesAction(private val repository: BackUpRepository, private val seriesJson: JSONArray?) {
    operator fun invoke() {
        val episodeList: ArrayList<EpisodeSeasonModel>? =
            if (seriesJson != null && seriesJson.length() > 0) {
                val gson = Gson()
                Log.i("BackupManager", "Recent Series Watch->$seriesJson")
                val list = ArrayList<EpisodeSeasonModel>()
                for (i in 0 until seriesJson.length()) {
                    // getJSONObject is outside the try, so a non-object element throws out of
                    // invoke rather than being skipped.
                    val jsonObject: JSONObject = seriesJson.getJSONObject(i)
                    // Entries that can't be parsed are skipped
                    val item = try {
                        gson.fromJson(jsonObject.toString(), EpisodeSeasonModel::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    if (item != null) list.add(item)
                }
                list
            } else {
                null
            }

        if (!episodeList.isNullOrEmpty()) {
            val recentWatchDatabase = repository.recentWatchDatabase
            // The insert below goes through the shared database field, so it is pointed at the
            // writable handle first; the finally block closes it again even after a failure.
            recentWatchDatabase.database = recentWatchDatabase.writableDatabase
            try {
                if (episodeList.isNotEmpty()) {
                    for (model in episodeList) {
                        val contentValues: ContentValues =
                            recentWatchDatabase.buildEpisodeValues(model, model.userId)
                        recentWatchDatabase.database?.insert("table_series_recent_watch", null, contentValues)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ErrorLogger.logError(recentWatchDatabase, "${e.cause}")
            } finally {
                recentWatchDatabase.closeDatabase()
            }
        }
    }
}
