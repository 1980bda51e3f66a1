/*
 * Global holder of the settings preferences, with typed readers that each fall back to a fixed
 * default. Every reader goes through a null check on prefs, so before prefs is assigned all of
 * them return their defaults instead of failing. Writes go straight through editor, which is
 * likewise null until assigned.
 */
package app.prefs

import android.content.SharedPreferences

/** App settings store, opened by the Application. Every value has the default its readers use. */
object AppPrefs {
    @JvmField var prefs: SharedPreferences? = null
    @JvmField var editor: SharedPreferences.Editor? = null

    /**
     * def serves both when prefs is null and when the key is missing, e.g. userId() gives "-1"
     * before any id is stored.
     */
    private fun s(key: String, def: String) = prefs?.getString(key, def) ?: def
    private fun b(key: String, def: Boolean) = prefs?.getBoolean(key, def) ?: def

    fun userId() = s("userId", "-1")
    fun seriesCategoryStatus() = s("SeriesCatStatus", "0")
    fun seriesDataStatus() = s("SeriesDataStatus", "0")
    fun liveCategoryStatus() = s("liveCatStatus", "0")
    fun liveStreamStatus() = s("liveDataStatus", "0")
    fun backdropStatus() = s("backdropDataStatus", "0")
    /**
     * Reads the same key with the same default as hideLiveTv below.
     */
    fun isLiveTvHidden() = b("hideLiveTv", false)

    /**
     * Each property is a getter, so every access reads the value stored at that moment.
     */
    val themes get() = prefs?.getInt("themes", 4) ?: 4
    val language get() = s("language", "pt")
    val timeFormat get() = s("time_format", "HH:mm")
    val streamFormat get() = s("live_format", "")
    val epgTimeShift get() = s("epg_time_shift", "0")
    /**
     * The player package names and player names have no default: they are null when unset or when
     * prefs is not open.
     */
    val catchupPlayerPackageName get() = prefs?.getString("catchup_player_package_name", null)
    val catchupPlayerName get() = prefs?.getString("catchup_player_name", null)
    val seriesPlayerPackageName get() = prefs?.getString("series_player_package_name", null)
    val seriesPlayerName get() = prefs?.getString("series_player_name", null)
    val livePlayerPackageName get() = prefs?.getString("live_player_package_name", null)
    val livePlayerName get() = prefs?.getString("live_player_name", null)
    val moviePlayerPackageName get() = prefs?.getString("Movie_player_package_name", null)
    val moviePlayerName get() = prefs?.getString("movie_player_name", null)
    val subTitleEnable get() = b("subTitleEnable", false)
    val autoPlay get() = b("auto_play", true)
    /**
     * With no value of its own stored, the isAppRunningInTv flag decides, e.g. unset
     * hideAllLiveCat with isAppRunningInTv true gives true; both missing give false.
     */
    val hideAllLiveCat get() = b("hideAllLiveCat", b("isAppRunningInTv", false))
    val hideAllMovieCat get() = b("hideAllMovieCat", false)
    val hideAllSeriesCat get() = b("hideAllSeriesCat", false)
    val hideLiveTv get() = b("hideLiveTv", false)
}
