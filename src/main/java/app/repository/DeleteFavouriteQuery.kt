/*
 * Deletes straight from the stream database's table_favorite on the calling thread and returns the
 * number of rows removed.
 */
package app.repository

import app.prefs.AppPrefs

/** Deletes the favourites of profile [userId] (the current one when null), only of stream type [streamType] when given. */
class DeleteFavouriteQuery(private val repository: AppRepository, private val streamType: String?, private val userId: String?) {
    operator fun invoke(): Int {
        val user = userId ?: AppPrefs.userId()
        val db = repository.streamDatabase.db()
        // For example, userId null with streamType "movie" removes only the current profile's
        // movie favourites, while streamType null removes all of that profile's favourites.
        return if (streamType == null) db.delete("table_favorite", "userid=?", arrayOf(user))
        else db.delete("table_favorite", "userid=? AND stream_type=?", arrayOf(user, streamType))
    }
}
