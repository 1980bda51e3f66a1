/*
 * Empties table_back_drop by dropping it and recreating it with the same column set, working on
 * the stream database's writable handle.
 */
package app.repository

import app.auth.ErrorLogger

internal class DropBackDropTable(private val repository: AppRepository) {
    suspend fun execute() {
        repository.streamDatabase.let { appDatabase ->
            try {
                val writableDatabase = appDatabase.writableDatabase
                // The fetched handle is stored on the database object before the null check, so
                // that field can end up null.
                appDatabase.database = writableDatabase
                if (writableDatabase != null) {
                    writableDatabase.execSQL("DROP TABLE IF EXISTS table_back_drop")
                    writableDatabase.execSQL("CREATE TABLE IF NOT EXISTS table_back_drop(id INTEGER PRIMARY KEY,num TEXT,userid TEXT,name TEXT,stream_type TEXT,stream_id TEXT,series_id TEXT,last_modified TEXT,stream_icon TEXT,added TEXT,category_id TEXT,category_name TEXT,container_extension TEXT,plot TEXT,casts TEXT,director TEXT,genre TEXT,releaseDate TEXT,rating TEXT,rating_based_star TEXT,youtube_trailer TEXT,actors TEXT,cover TEXT,cover_big TEXT,movie_image TEXT,backdrop_path TEXT,description TEXT,epg_channel_id TEXT,tv_archive TEXT ,duration TEXT)")
                }
            } catch (e: Exception) {
                // The error is printed, and only the exception's cause is passed to the logger;
                // that cause may be null.
                e.printStackTrace()
                ErrorLogger.logError(appDatabase, "${e.cause}")
            }
        }
    }
}
