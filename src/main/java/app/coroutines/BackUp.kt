/*
 * Writes the user's chosen data sets into one JSON backup. Each selected table is read from
 * backupRepository on the io dispatcher and put under a fixed key, and restore reads the same keys
 * back. The JSON text then goes either to the document uri picked by the user, through the content
 * resolver, or to a file in the backup directory. The boolean outcome is published through
 * backupDone, and a success toast names where the backup was written.
 */
package app.coroutines

import android.net.Uri
import android.util.Log
import app.ui.PlayerUtils
import app.ui.Storage
import com.velbevel.devplayer.viewmodels.BackUpViewModel
import com.xplay.p2plustv.R
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream

/**
 * An extension on BackUpViewModel, so backupRepository, contentResolver, toast and backupDone come
 * from the view model. The six flags choose which sections are written, and a null backUpUri
 * selects the local file branch.
 */
suspend fun BackUpViewModel.backUp(
    favorites: Boolean,
    playlists: Boolean,
    recentlyWatches: Boolean,
    externalPlayers: Boolean,
    parentalControl: Boolean,
    settings: Boolean,
    backUpUri: Uri?
) {
    // Each repository read runs on the io dispatcher. The results go into one JSON object.
    val jsonObject =
        JSONObject().apply {
            // multi_users is written whatever the flags are.
            put("multi_users", withContext(backupRepository.dispatchers.io) { backupRepository.getMultiUsers() })

            if (favorites) {
                // Null results are skipped, so their table key is absent.
                withContext(backupRepository.dispatchers.io) { backupRepository.getFavorites() }?.let {
                    put("table_favorite", it)
                }
            }
            // Playlists need two tables, the categories and their streams, and each one is skipped
            // on its own when its read gives null.
            if (playlists) {
                withContext(backupRepository.dispatchers.io) { backupRepository.getPlaylistCategories() }?.let {
                    put("table_playlist_categories", it)
                }
                withContext(backupRepository.dispatchers.io) { backupRepository.getPlaylistStreams() }?.let {
                    put("table_playlist_stream", it)
                }
            }
            // Recent watches also span two tables: plain stream entries and series progress.
            if (recentlyWatches) {
                withContext(backupRepository.dispatchers.io) { backupRepository.getRecentWatches() }?.let {
                    put("table_recent_watches", it)
                }
                withContext(backupRepository.dispatchers.io) { backupRepository.getSeriesRecentWatches() }?.let {
                    put("table_series_recent_watch", it)
                }
            }
            if (externalPlayers) {
                withContext(backupRepository.dispatchers.io) { backupRepository.getExternalPlayer() }?.let {
                    put("table_external_player", it)
                }
            }
            if (parentalControl) {
                withContext(backupRepository.dispatchers.io) { backupRepository.getParentalControl() }?.let {
                    put("table_parental_control", it)
                }
            }
            if (settings) {
                // With org.json, putting a null value removes the key.
                put("settings", withContext(backupRepository.dispatchers.io) { backupRepository.getSettings() })
            }
        }

    var isBackUpDone = true

    if (backUpUri != null) {
        val backupData = jsonObject.toString()
        // Any exception from opening or writing the descriptor lands in the catch, which shows
        // backup_error and makes the result false.
        isBackUpDone = try {
            // If the descriptor is null, the use gives null, and == true makes the result false.
            contentResolver.openFileDescriptor(backUpUri, "w")?.use { pfd ->
                val fos = FileOutputStream(pfd.fileDescriptor)
                // Raw JSON bytes go out in the platform default charset.
                fos.use { it.write(backupData.toByteArray()) }
                // The toast shows the uri's path component, which for a content uri is not a file
                // system path.
                toast.showSuccessWithText(R.string.backup_completed, backUpUri.path)
                true
            } == true
        } catch (e: Exception) {
            toast.showErrorToast(R.string.backup_error)
            e.printStackTrace()
            false
        }
    } else {
        val backupData = jsonObject.toString()
        isBackUpDone = try {
            val backupDir = File(Storage.backupDirectory())
            // A missing backup directory fails the backup without creating the directory.
            if (backupDir.exists()) {
                val backup: String
                // With storage access the file name carries the current user name, so a user named
                // u1 writes backupu1.dev and users with different names get separate files.
                if (PlayerUtils.hasStorageAccess()) {
                    backup = Storage.createPath("backup${PlayerUtils.currentUserName()}.dev")
                } else {
                    // Without storage access the file comes from createPath(null), is created
                    // empty, and is deleted on JVM exit.
                    backup = Storage.createPath(null)
                    val file = File(backup).apply {
                        deleteOnExit()
                        createNewFile()
                    }
                }
                // FileOutputStream creates or truncates the file, so an earlier backup at the same
                // path is overwritten.
                val output = FileOutputStream(backup)
                // Raw JSON, as the URI branch writes it: a serialized String's length bytes could
                // hold the "{" that restore looks for.
                output.use { it.write(backupData.toByteArray()) }
                toast.showSuccessWithText(R.string.backup_completed, backup)
                true
            } else {
                false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
    // Both branches assign this, so the initial true is never published.
    backupDone.value = isBackUpDone
    // Only the outcome is logged; the content holds the accounts.
    Log.i("backup file result", "backup->$isBackUpDone")
}
