/*
 * Opens the writable stream database, stores that handle on StreamDatabase.database, and issues
 * one filtered delete inside a try. A failure is printed, passed to ErrorLogger twice (once as the
 * cause text with the database, once as the exception), and leaves the count at zero.
 */
package app.repository

import android.content.SharedPreferences
import android.database.sqlite.SQLiteDatabase
import app.auth.ErrorLogger
import app.prefs.AppPrefs

/**
 * Deletes the current user's rows in one category from table_playlist_stream and returns how many
 * were removed.
 */
class DeletePlaylistStreamsOfCategoryAction(private val repository: AppRepository, private val categoryId: String) {
    operator fun invoke(): Int {
        val streamDatabase = repository.streamDatabase
        val writableDatabase: SQLiteDatabase? = streamDatabase.writableDatabase
        // The handle is stored before the null check, so a null writableDatabase also replaces the
        // stored one.
        streamDatabase.database = writableDatabase
        var deleted = 0
        // Returns 0 when no writable database is available or when the delete throws.
        if (writableDatabase != null) {
            try {
                val prefs: SharedPreferences? = AppPrefs.prefs
                // With no prefs or no stored id, "-1" is used, so only rows saved under "-1" can
                // match.
                val userId = prefs?.getString("userId", "-1") ?: "-1"
                // Example: categoryId "5" with stored userId "12" removes the rows whose userid is
                // 12 and whose category_id is 5.
                deleted = writableDatabase.delete(
                    "table_playlist_stream",
                    "userid=? AND category_id=?",
                    arrayOf(userId, categoryId)
                )
            } catch (e: Exception) {
                e.printStackTrace()
                // e.cause may be null, and the template then logs the text "null".
                ErrorLogger.logError(streamDatabase, "${e.cause}")
                ErrorLogger.logException(e)
            }
        }
        return deleted
    }
}
