/*
 * Reverses the backup. It reads the whole backup text from a content uri or a file path, trims
 * anything before the first brace and parses it as JSON. Once the user list has synced, it
 * restores each requested section from its table key. Sections run one after another in a fixed
 * order, each optional one inside its own try. Callers see only the boolean set on backupDone,
 * plus an unable_to_restore toast when the text cannot be read.
 */
package app.coroutines

import android.net.Uri
import com.velbevel.devplayer.viewmodels.BackUpViewModel
import com.xplay.p2plustv.R
import java.io.BufferedReader
import java.io.FileInputStream
import java.io.InputStreamReader
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Restores the chosen sections from a backup JSON. The outcome is reported only through
 * backupDone.
 */
suspend fun restoreBackUp(
    uri: Uri?,
    viewModel: BackUpViewModel,
    favourite: Boolean,
    playlist: Boolean,
    recentWatch: Boolean,
    externalPlayer: Boolean,
    parentalControl: Boolean,
    settings: Boolean,
    textFilePath: String
) {
    // builder is set to null when reading fails, which later becomes an empty input and a false
    // result.
    var builder: StringBuilder?
    var line: String?
    try {
        // A non-null uri wins over the path; textFilePath is only read when uri is null.
        if (uri != null) {
            val dataInputStream = viewModel.contentResolver.openInputStream(uri)
            // A null stream from openInputStream makes the InputStreamReader constructor throw,
            // which the catch turns into a toast and a null builder.
            val bufferedReader = BufferedReader(InputStreamReader(dataInputStream, "UTF-8"))
            builder = StringBuilder()
            // readLine strips line breaks, so the lines are joined with nothing between them.
            bufferedReader.use { reader ->
                while (reader.readLine().also { line = it } != null) {
                    builder.append(line)
                }
            }
            // Drops any text before the first "{". With no "{" at all, indexOf gives -1 and
            // substring throws into the catch below.
            builder = StringBuilder(builder.substring(builder.indexOf("{")))
        } else {
            // FileInputStream throws when textFilePath does not exist, which ends in the same
            // toast and false result.
            val dataInputStream = FileInputStream(textFilePath)
            val bufferedReader = BufferedReader(InputStreamReader(dataInputStream, "UTF-8"))
            builder = StringBuilder()
            bufferedReader.use { reader ->
                while (reader.readLine().also { line = it } != null) {
                    builder.append(line)
                }
            }
            // Same trim as the uri branch: xx{"a":1} becomes {"a":1}.
            builder = StringBuilder(builder.substring(builder.indexOf("{")))
        }
    } catch (ex: Exception) {
        ex.printStackTrace()
        viewModel.toast.showErrorToast(R.string.unable_to_restore)
        builder = null
    }

    // After a failed read builder is null, and the empty string it turns into sends the flow to
    // the else branch below, which sets backupDone false.
    val inputText = (builder ?: "").toString()
    if (inputText.isNotEmpty()) {
        try {
            // JSONObject throws on malformed text, which the outer catch turns into false; keys
            // the restore does not know are ignored.
            val myJson = JSONObject(inputText)
            // A backup without "multi_users" is rejected whole. Users must sync before any other
            // table is touched.
            if (!myJson.has("multi_users")){
                viewModel.backupDone.value = false
            }else {
                // getJSONArray throws when multi_users is present but is not an array, which also
                // ends in false.
                val usersArray = myJson.getJSONArray("multi_users")
                // Only some syncs switch to the io dispatcher; syncFavourite and
                // backupSyncPlaylistCategories run on the caller's context.
                val multiUserSave = withContext(viewModel.backupRepository.dispatchers.io) {
                    viewModel.backupRepository.syncUsers(usersArray)
                }

                if (!multiUserSave) {
                    viewModel.backupDone.value = false
                } else {
                    // This call has no inner try. If it throws, the outer catch sets backupDone
                    // false.
                    if (favourite && myJson.has("table_favorite")) {
                        // Favourites go through restoreStreams under the "favourite" list type;
                        // the playlist and recent sections below reuse it with their own list
                        // types.
                        viewModel.backupRepository.restoreStreams(
                            myJson.getJSONArray("table_favorite"),
                            "favourite"
                        )
                    }
                    if (playlist) {
                        // One try covers both tables, so a stream failure skips the categories
                        // too.
                        try {
                            if (myJson.has("table_playlist_stream")) {
                                viewModel.backupRepository.restoreStreams(
                                    myJson.getJSONArray("table_playlist_stream"),
                                    "playlist"
                                )
                            }

                            if (myJson.has("table_playlist_categories")) {
                                viewModel.backupRepository.restorePlaylistCategories(
                                    myJson.getJSONArray("table_playlist_categories"),
                                    "table_playlist_categories"
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // The two recent tables use different calls: plain entries go through
                    // restoreStreams as recent_watch_movie, and series progress goes through
                    // syncRecentSeries on the io dispatcher.
                    if (recentWatch) {
                        try {
                            if (myJson.has("table_recent_watches")) {
                                viewModel.backupRepository.restoreStreams(
                                    myJson.getJSONArray("table_recent_watches"),
                                    "recent_watch_movie"
                                )
                            }
                            if (myJson.has("table_series_recent_watch")) {
                                withContext(viewModel.backupRepository.dispatchers.io) {
                                    viewModel.backupRepository.syncRecentSeries(myJson.getJSONArray("table_series_recent_watch"))
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // Each remaining section runs only when its flag is set and its key exists; a
                    // missing key is skipped without being counted as a failure.
                    if (externalPlayer && myJson.has("table_external_player")) {
                        try {
                            withContext(viewModel.backupRepository.dispatchers.io) {
                                viewModel.backupRepository.syncExternalPlayer(myJson.getJSONArray("table_external_player"))
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    if (parentalControl && myJson.has("table_parental_control")) {
                        try {
                            // Uses the same method as playlist categories; only the table name
                            // differs.
                            viewModel.backupRepository.restorePlaylistCategories(
                                myJson.getJSONArray("table_parental_control"),
                                "table_parental_control"
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // getJSONObject throws when settings holds something other than an object, and
                    // this inner catch only logs it.
                    if (settings && myJson.has("settings")) {
                        try {
                            withContext(viewModel.backupRepository.dispatchers.io) {
                                viewModel.backupRepository.syncSettings(myJson.getJSONObject("settings"))
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // Still true when optional sections failed inside their own try blocks; those
                    // are only logged.
                    viewModel.backupDone.value = true
                }

            }
        } catch (jsonException: Exception) {
            jsonException.printStackTrace()
            // Any exception not caught by a section's own try, such as one from the favourites
            // restore or syncUsers, ends here as false, even though users and earlier sections may
            // already be written.
            viewModel.backupDone.value = false
        }
    } else {
        // Reached only after a read failure, since text that was read successfully always starts
        // with a brace; its toast was already shown in the catch above.
        viewModel.backupDone.value = false
    }
}
