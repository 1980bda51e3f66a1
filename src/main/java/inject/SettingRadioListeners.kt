/*
 * Builds the settings screens' radio listeners. Three factories map the checked id to a preference
 * value and apply it, and the objects expose the results as static fields for Java. Any id not
 * named, including -1 when a group is cleared, takes the default: 1 for layouts, "" for formats,
 * false for booleans. A null editor writes nothing.
 */
package inject

import android.widget.RadioGroup
import app.prefs.AppPrefs
import com.xplay.p2plustv.R

/**
 * Dashboard layout radio groups: 1 = horizontally, 2 = vertically, 3 = only categories.
 */
private fun dashboardListener(key: String, vertically: Int, onlyCat: Int) = RadioGroup.OnCheckedChangeListener { _, checkedId ->
    AppPrefs.editor?.putInt(key, when (checkedId) { vertically -> 2; onlyCat -> 3; else -> 1 })?.apply()
}

/**
 * Stores ".ts", ".m3u8" or "" (default) for the radio checked in a stream format group.
 */
private fun formatListener(key: String, ts: Int, m3u8: Int) = RadioGroup.OnCheckedChangeListener { _, checkedId ->
    AppPrefs.editor?.putString(key, when (checkedId) { ts -> ".ts"; m3u8 -> ".m3u8"; else -> "" })?.apply()
}

/**
 * Stores true under key when the checked radio is trueId.
 */
private fun booleanListener(key: String, trueId: Int) = RadioGroup.OnCheckedChangeListener { _, checkedId ->
    AppPrefs.editor?.putBoolean(key, checkedId == trueId)?.apply()
}

object DisplayRadioListeners {
    /**
     * Checking radio_24 stores "HH:mm", which shows 21:05 where "hh:mm a" would show 09:05 PM.
     */
    @JvmField
    val timeFormatListener = RadioGroup.OnCheckedChangeListener { _, checkedId ->
        AppPrefs.editor?.putString("time_format", if (checkedId == R.id.radio_24) "HH:mm" else "hh:mm a")?.apply()
    }
    @JvmField
    val liveDashboardListener = dashboardListener("liveDashboardView", R.id.radioLiveVertically, R.id.radioLiveOnlyCat)
    @JvmField
    val movieDashboardListener = dashboardListener("movieDashboardContentView", R.id.radioMovieVertically, R.id.radioMovieOnlyCat)
}

object SeriesDashboardRadioListeners {
    @JvmField
    val seriesDashboardListener = dashboardListener("seriesDashboardContentView", R.id.radioSeriesVertically, R.id.radioSeriesOnlyCat)
}

object RadioGroupListeners {
    @JvmField
    val epgSourceListener = booleanListener("external_epg", R.id.radio_external)
    @JvmField
    val castFormatListener = formatListener("cast_live_format", R.id.radio_cast_ts, R.id.radio_cast_m3u8)
    /**
     * This key is the one LivePlayerActivity.liveFormat reads, so checking radio_ts makes the live
     * format ".ts".
     */
    @JvmField
    val streamFormatListener = formatListener("live_format", R.id.radio_ts, R.id.radio_m3u8)
    /**
     * Stores true only while the hardware decode radio is checked.
     */
    @JvmField
    val decoderListener = booleanListener("decoder", R.id.radio_hardware_decode)
}

object CastTypeRadioListeners {
    @JvmField
    val castTypeListener = booleanListener("castType", R.id.radioChromeCastOnly)
}
