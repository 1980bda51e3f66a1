/*
 * Resolves the backup directory from the application context on every call and joins file names
 * onto it, so a change in mounted storage shows up on the next call.
 */
package app.ui

import com.velbevel.devplayer.activities.AppActivity
import java.io.File

/**
 * Backup files live in the app's external files directory (internal files when none is mounted).
 */
object Storage {

    fun backupDirectory(): String {
        val context = AppActivity.getAppContext()
        return (context.getExternalFilesDir(null) ?: context.filesDir).path
    }

    /**
     * Path of the named file in the backup directory; null names a temporary file.
     */
    fun createPath(name: String?): String = File(backupDirectory(), name ?: "backup.tmp").path
}
