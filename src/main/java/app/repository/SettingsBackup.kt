/*
 * Builds a JSON object holding the current AppPrefs values under the keys that RestoreSettings
 * reads back. It covers theme, language, time and stream formats, the four external player
 * choices, the EPG time shift, and the visibility and playback flags.
 */
package app.repository

import app.prefs.AppPrefs
import org.json.JSONObject

class SettingsBackup(private val repository: BackUpRepository) {
    suspend operator fun invoke(): JSONObject = JSONObject().apply {
        this.put("themes", AppPrefs.themes)
        this.put("language", AppPrefs.language)
        this.put("time_format", AppPrefs.timeFormat)
        // This value is restored under the preference key live_format, not stream_format.
        this.put("stream_format", AppPrefs.streamFormat)
        this.put("catchup_player_package_name", AppPrefs.catchupPlayerPackageName)
        this.put("catchup_player_name", AppPrefs.catchupPlayerName)
        this.put("series_player_package_name", AppPrefs.seriesPlayerPackageName)
        this.put("series_player_name", AppPrefs.seriesPlayerName)
        this.put("live_player_package_name", AppPrefs.livePlayerPackageName)
        this.put("live_player_name", AppPrefs.livePlayerName)
        this.put("Movie_player_package_name", AppPrefs.moviePlayerPackageName)
        this.put("movie_player_name", AppPrefs.moviePlayerName)
        this.put("epg_time_shift", AppPrefs.epgTimeShift)
        this.put("subTitleEnable", AppPrefs.subTitleEnable)
        // These two flags are read from the raw preferences with their own defaults: true for
        // hideParentalLockedCat and false for autoBootEnable. The same defaults apply when prefs
        // is null.
        this.put(
            "hideParentalLockedCat",
            AppPrefs.prefs?.getBoolean("hideParentalLockedCat", true) ?: true
        )
        this.put(
            "autoBootEnable",
            AppPrefs.prefs?.getBoolean("autoBootEnable", false) ?: false
        )
        this.put("auto_play", AppPrefs.autoPlay)
        this.put("hideAllLiveCat", AppPrefs.hideAllLiveCat)
        this.put("hideAllMovieCat", AppPrefs.hideAllMovieCat)
        this.put("hideAllSeriesCat", AppPrefs.hideAllSeriesCat)
        this.put("hideLiveTv", AppPrefs.hideLiveTv)
    }
}
