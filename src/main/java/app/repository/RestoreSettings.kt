/*
 * Writes settings from a backup JSON object back into AppPrefs, reversing SettingsBackup. Each
 * known key is copied only when present, so settings missing from the backup keep their current
 * values. Player choices go to the repository's parser through four savePlayerSettings calls, one
 * per stream kind. Everything runs inside one try, so the first key that fails to read stops the
 * rest, while keys already written stay written.
 */
package app.repository

import app.prefs.AppPrefs
import org.json.JSONObject

class RestoreSettings internal constructor(
    private val repository: BackUpRepository,
    private val backup: JSONObject?
) {
    suspend fun execute() {
        try {
            // A null backup makes the whole method do nothing.
            backup?.let {
                // has() is checked before each read because the JSONObject getters throw on a
                // missing key instead of returning null.
                if (backup.has("themes")) {
                    // getInt here, and getBoolean below, throw JSONException when the stored value
                    // cannot be converted, for example a word instead of a number for themes. That
                    // lands in the catch and skips every later key.
                    val themes = backup.getInt("themes")
                    AppPrefs.editor?.putInt("themes", themes)
                    // apply() runs after each put, so each setting is queued for saving as soon as
                    // it is read.
                    AppPrefs.editor?.apply()
                }
                if (backup.has("language")) {
                    val language = backup.getString("language") ?: "en"
                    AppPrefs.editor?.putString("language", language)
                    AppPrefs.editor?.apply()
                }
                if (backup.has("time_format")) {
                    val timeFormat = backup.getString("time_format") ?: "hh:mm a"
                    AppPrefs.editor?.putString("time_format", timeFormat)
                    AppPrefs.editor?.apply()
                }
                if (backup.has("stream_format")) {
                    // The backup key stream_format is stored under the preference key live_format,
                    // so the name differs between the backup and the preferences.
                    val streamFormat = backup.getString("stream_format") ?: ""
                    AppPrefs.editor?.putString("live_format", streamFormat)
                    AppPrefs.editor?.apply()
                }
                if (backup.has("epg_time_shift")) {
                    val epgTimeShift = backup.getString("epg_time_shift") ?: ""
                    AppPrefs.editor?.putString("epg_time_shift", epgTimeShift)
                    AppPrefs.editor?.apply()
                }
                if (backup.has("subTitleEnable")) {
                    val subt = backup.getBoolean("subTitleEnable")
                    AppPrefs.editor?.putBoolean("subTitleEnable", subt)
                    AppPrefs.editor?.apply()
                }
                if (backup.has("hideParentalLockedCat")) {
                    val hideParentalLockedCat = backup.getBoolean("hideParentalLockedCat")
                    AppPrefs.editor?.putBoolean("hideParentalLockedCat", hideParentalLockedCat)
                    AppPrefs.editor?.apply()
                }
                if (backup.has("autoBootEnable")) {
                    val autoBootEnable = backup.getBoolean("autoBootEnable")
                    AppPrefs.editor?.putBoolean("autoBootEnable", autoBootEnable)
                    AppPrefs.editor?.apply()
                }
                if (backup.has("auto_play")) {
                    val autoPlay = backup.getBoolean("auto_play")
                    AppPrefs.editor?.putBoolean("auto_play", autoPlay)
                    AppPrefs.editor?.apply()
                }
                if (backup.has("hideAllLiveCat")) {
                    val hideAllLiveCat = backup.getBoolean("hideAllLiveCat")
                    AppPrefs.editor?.putBoolean("hideAllLiveCat", hideAllLiveCat)
                    AppPrefs.editor?.apply()
                }
                if (backup.has("hideAllMovieCat")) {
                    val hideAllMovieCat = backup.getBoolean("hideAllMovieCat")
                    AppPrefs.editor?.putBoolean("hideAllMovieCat", hideAllMovieCat)
                    AppPrefs.editor?.apply()
                }
                if (backup.has("hideAllSeriesCat")) {
                    val hideAllSeriesCat = backup.getBoolean("hideAllSeriesCat")
                    AppPrefs.editor?.putBoolean("hideAllSeriesCat", hideAllSeriesCat)
                    AppPrefs.editor?.apply()
                }
                if (backup.has("hideLiveTv")) {
                    val hideLiveTv = backup.getBoolean("hideLiveTv")
                    AppPrefs.editor?.putBoolean("hideLiveTv", hideLiveTv)
                    AppPrefs.editor?.apply()
                }
                // Each call passes the backup with a package-name key, a player-name key and a
                // stream-kind label. The key spellings, including the capital M in
                // Movie_player_package_name, match what SettingsBackup writes.
                repository.parser.savePlayerSettings(
                    backup,
                    "catchup_player_package_name", "catchup_player_name", "tv_archive"
                )
                repository.parser.savePlayerSettings(
                    backup,
                    "Movie_player_package_name", "movie_player_name", "movie"
                )
                repository.parser.savePlayerSettings(
                    backup,
                    "series_player_package_name", "series_player_name", "series"
                )
                repository.parser.savePlayerSettings(
                    backup,
                    "live_player_package_name", "live_player_name", "live"
                )
            }
        } catch (e: Exception) {
            // Errors are only printed, so the caller gets no signal that the restore stopped
            // early.
            e.printStackTrace()
        }
    }
}
