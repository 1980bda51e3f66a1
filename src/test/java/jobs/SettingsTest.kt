/*
 * Checks the settings screen: reaching it from the dashboard's More list, every checkbox, radio
 * group and the EPG time shift against the keys they store in AppPrefs, and the focus styling and
 * progress fragments. Stored values are written and committed before the screen is built, because
 * it reads them when it starts; after each click the stored value is read straight from the
 * preferences. The dashboard test then restarts the dashboard to show it applies a saved setting
 * on return.
 */
package jobs

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.Spinner
import androidx.core.content.ContextCompat
import app.prefs.AppPrefs
import com.velbevel.devplayer.activities.SettingActivity
import com.velbevel.devplayer.utils.fabbutton.FabButton
import com.xplay.p2plustv.R
import fragments.FabProgressFragment
import fragments.LoadingStateFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import testing.AppDriver

class SettingsTest : AppDriver() {
    /**
     * The shared preferences are read directly, so each check sees what the screen committed, not
     * a copy it keeps.
     */
    private val prefs get() = AppPrefs.prefs!!

    /**
     * The screen is built alone, without login or dashboard, so only the stored preferences shape
     * it.
     */
    private fun settings(): SettingActivity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    /** Dashboard → More → Settings; a toggle, the EPG URL and the user agent are saved, back closes, the dashboard swaps its live tab on return. */
    @Test
    fun settingsFromMoreSaveAndBackCloses() {
        val dash = loginAndImport()
        val set: SettingActivity = more(dash, 0)
        set.findViewById<CheckBox>(R.id.checkbox_hide_live_tv).performClick()
        // The spaces around the URL are typed on purpose; the stored value is trimmed.
        set.type(R.id.editTextEpgUrl, " http://127.0.0.1/epg.xml ")
        set.click(R.id.buttonSaveEPG)
        set.type(R.id.editTextUserAgent, "TestAgent/1")
        set.click(R.id.buttonUserAgentSave)
        set.click(R.id.ivBack)
        assertTrue(set.isFinishing)
        assertTrue(prefs.getBoolean("hideLiveTv", false))
        assertEquals("http://127.0.0.1/epg.xml", prefs.getString("epg_url", null))
        assertEquals("TestAgent/1", prefs.getString("userAgent", null))
        // The dashboard is taken through stop and restart, so the hidden-live setting is read on
        // return; the live tab is gone and the playlist tab shows in its place.
        controllers[dash]!!.pause().stop().restart().resume()
        assertEquals(View.GONE, dash.findViewById<View>(R.id.ll_live).visibility)
        assertEquals(View.VISIBLE, dash.findViewById<View>(R.id.ll_playlist).visibility)
    }

    /** Every checkbox shows its stored value and a click stores the change under its own key. */
    @Test
    fun everyCheckboxRestoresAndStoresItsKey() {
        val boxes = mapOf(
            R.id.checkboxFavLive to "hideFavLive", R.id.checkboxFavMovie to "hideFavMovie", R.id.checkboxFavSeries to "hideFavSeries",
            R.id.checkboxHideUnCategoryLive to "hideUnCategoryLiveEnable", R.id.checkboxHideUnCategoryMovies to "hideUnCategoryMovieEnable",
            R.id.checkboxHideUnCategorySeries to "hideUnCategorySeriesEnable", R.id.checkboxRecentWatchLive to "hideRecentWatchLive",
            R.id.checkboxRecentWatchMovie to "hideRecentWatchMovie", R.id.checkboxRecentWatchSeries to "hideRecentWatchSeries",
            R.id.checkbox_live_cat to "live_type", R.id.checkbox_movie_cat to "movieType", R.id.checkbox_series_cat to "seriesType",
            R.id.checkbox_channel_last_play to "auto_play_live_channel", R.id.checkbox_hide_all_live_cat to "hideAllLiveCat",
            R.id.checkbox_hide_all_movie_cat to "hideAllMovieCat", R.id.checkbox_hide_all_Series_cat to "hideAllSeriesCat",
            R.id.checkbox_hide_live_tv to "hideLiveTv", R.id.checkboxHideLiveName to "isHideLiveName",
            R.id.checkboxHideMovieName to "isHideMovieName", R.id.checkboxHideSeriesName to "isHideSeriesName",
            R.id.checkboxHideCounts to "hideItemCounts", R.id.checkbox_openSL to "OpenSLES", R.id.checkbox_openGL to "openGLPixelFormat",
            R.id.checkbox_subtitle to "subTitleEnable", R.id.checkbox_auto_boot to "autoBootEnable", R.id.checkbox_auto_play to "auto_play",
            R.id.checkbox_parental to "hideParentalLockedCat", R.id.checkbox_auto_update to "autoDataUpdateEnable",
            R.id.checkboxEpgEnableHide to "hideEpg", R.id.checkboxEpgProgressBar to "hideEpgProgressbar",
            R.id.checkboxResumeStartOver to "resumeEnable", R.id.checkboxCastRedirection to "isRedirectionCastEnable"
        )
        // Each key stored as the opposite of what the one before it holds, so a swapped key shows.
        boxes.values.forEachIndexed { i, key -> AppPrefs.editor!!.putBoolean(key, i % 2 == 0) }
        // All values are committed at once before the screen is built, which is when the boxes
        // read them.
        AppPrefs.editor!!.commit()
        val set = settings()
        boxes.entries.forEachIndexed { i, (id, key) ->
            val box = set.findViewById<CheckBox>(id)
            // The key is the failure message, so a mismatch names the setting at fault.
            assertEquals(key, i % 2 == 0, box.isChecked)
            box.performClick()
            // The default passed is the old value, so a click that stored nothing fails as surely
            // as one that stored the wrong value.
            assertEquals(key, i % 2 != 0, prefs.getBoolean(key, i % 2 == 0))
        }
    }

    /** Radio groups and the EPG time shift show the stored choice and store the user's choice under their key. */
    @Test
    fun radioGroupsAndTimeShiftRestoreAndStore() {
        // Every group gets a value other than the one its later click stores, so both the restore
        // and the store are seen to change something.
        AppPrefs.editor!!.putString("time_format", "hh:mm a").putBoolean("decoder", false).putInt("liveDashboardView", 2)
            .putInt("movieDashboardContentView", 3).putInt("seriesDashboardContentView", 2).putBoolean("external_epg", false)
            .putString("cast_live_format", ".ts").putString("live_format", ".m3u8").putBoolean("castType", false)
            .putString("epg_time_shift", "+3").commit()
        val set = settings()
        val restored = listOf(R.id.radio_12, R.id.radio_software_decoder, R.id.radioLiveVertically, R.id.radioMovieOnlyCat,
            R.id.radioSeriesVertically, R.id.radio_internal, R.id.radio_cast_ts, R.id.radio_m3u8, R.id.radioOtherCast)
        restored.forEach { assertTrue(set.resources.getResourceEntryName(it), set.findViewById<RadioButton>(it).isChecked) }
        val spinner = set.findViewById<Spinner>(R.id.spinner)
        assertEquals("+3", spinner.selectedItem)
        val choices = listOf(
            Triple(R.id.radio_24, "time_format", "HH:mm"), Triple(R.id.radio_hardware_decode, "decoder", true),
            Triple(R.id.radioLiveOnlyCat, "liveDashboardView", 3), Triple(R.id.radioMovieHorizontally, "movieDashboardContentView", 1),
            Triple(R.id.radioSeriesOnlyCat, "seriesDashboardContentView", 3), Triple(R.id.radio_external, "external_epg", true),
            Triple(R.id.radio_default_cast, "cast_live_format", ""), Triple(R.id.radio_ts, "live_format", ".ts"),
            Triple(R.id.radioChromeCastOnly, "castType", true)
        )
        choices.forEach { (id, key, value) ->
            set.findViewById<RadioButton>(id).performClick()
            // prefs.all keeps each value's type, so a Boolean, Int or String stored under the
            // wrong type fails even when it looks the same.
            assertEquals(key, value, prefs.all[key])
        }
        // Item 0 of the time-shift spinner stores "-12"; idle lets the selection listener run
        // before the read.
        spinner.setSelection(0)
        idle()
        assertEquals("-12", prefs.getString("epg_time_shift", null))
    }

    /** Focus scales the settings radios and restyles the EPG button; the progress fragments show their values. */
    @Test
    fun focusListenersAndProgressFragments() {
        val set = settings()
        val radio = set.findViewById<RadioButton>(R.id.radio_24)
        val button = set.findViewById<Button>(R.id.buttonSaveEPG)
        assertTrue(radio.requestFocus())
        // The 300 ms idle lets the focus scale animation finish before the scale is read.
        idle(300)
        assertEquals(set.focusScale, radio.scaleX)
        assertEquals(1.02f, radio.scaleY)
        assertTrue(button.requestFocus())
        idle(300)
        // When focus moves to the button the radio scales back to 1, and the button takes the same
        // 1.02 scale and white text.
        assertEquals(1f, radio.scaleX)
        assertEquals(1.02f, button.scaleX)
        assertEquals(ContextCompat.getColor(set, R.color.colorWhite), button.currentTextColor)
        assertTrue(radio.requestFocus())
        // The button's text colour changes back right when focus leaves, with no idle needed,
        // unlike the animated scale.
        assertEquals(ContextCompat.getColor(set, R.color.colorAccent), button.currentTextColor)

        val fab = FabProgressFragment()
        val loading = LoadingStateFragment()
        // Both fragments are added to the settings screen, one into a container and one without a
        // view, and commitNow attaches them before their values are set.
        set.supportFragmentManager.beginTransaction().add(R.id.rl_ads, fab).add(loading, "loading").commitNow()
        fab.progress.value = 40f
        // The button's progress is a private field, so it is read by reflection to check that the
        // fragment's value reached it.
        val field = FabButton::class.java.getDeclaredField("progress").apply { isAccessible = true }
        assertEquals(40f, field.get(fab.findCachedViewById(R.id.fabButton)))
        loading.loading.value = true
        // Setting loading to true shows a dialog and setting it to false hides that same dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        loading.loading.value = false
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
