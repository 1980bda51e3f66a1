/*
 * Deletes in two steps on the calling thread and returns only the row count of the category
 * delete.
 */
package app.repository

import app.prefs.AppPrefs

/** Deletes the current profile's playlist [id] and the streams in it. */
class DeletePlaylistQuery(private val repository: AppRepository, private val id: String?) {
    operator fun invoke(): Int {
        val db = repository.streamDatabase.db()
        val args = arrayOf(id ?: "", AppPrefs.userId())
        // The same args fill both filters, playlist id and current profile; a null id matches rows
        // stored with an empty id.
        db.delete("table_playlist_stream", "playlist_category_id=? AND userid=?", args)
        return db.delete("table_playlist_categories", "category_id=? AND userid=?", args)
    }
}
