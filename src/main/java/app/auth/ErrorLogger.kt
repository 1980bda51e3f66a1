package app.auth

import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

object ErrorLogger {
    // Intentionally empty: exceptions are not reported anywhere.
    @JvmStatic
    fun logException(exception: Exception, methodName: String = "") {}

    /** Writes a database failure to the log, tagged with the database file name. */
    @JvmStatic
    fun logError(db: SQLiteOpenHelper?, message: String?) {
        Log.e(db?.databaseName ?: "database", message ?: "")
    }
}
