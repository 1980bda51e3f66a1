/*
 * Drives the backup screen under Robolectric. Each test builds or reaches BackUpActivity, clicks
 * its backup, clear and restore buttons, and then checks the app prefs, the stream,
 * parental-control and external-player databases, and the JSON file at
 * Storage.createPath("backup.dev"). Backup writes that file and restore reads it, so a backup
 * click must come before the restore in a test. Prefs are changed between the two steps, which
 * shows whether restore really took the file's values. The screen's checkboxes pick the sections,
 * and a test unchecks one to see that section skipped.
 */
package jobs

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import app.database.ExternalPlayerDatabase
import app.database.ParentalControlDatabase
import app.database.StreamDatabase
import app.prefs.AppPrefs
import app.ui.Storage
import com.velbevel.devplayer.activities.BackUpActivity
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.ExternalPlayerModelClass
import com.velbevel.devplayer.models.StreamDataModel
import com.xplay.p2plustv.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import testing.AppDriver
import java.io.File

class BackUpTest : AppDriver() {
    /**
     * A getter, so every read sees the prefs object AppPrefs holds at that moment; the !! fails
     * the test at once if it is null.
     */
    private val prefs get() = AppPrefs.prefs!!

    /**
     * setup() takes the activity straight to resumed without going through the dashboard, so no
     * caller is there to receive its result.
     */
    private fun backUpScreen(): BackUpActivity = Robolectric.buildActivity(BackUpActivity::class.java).setup().get()

    /**
     * Sets the state without a click, so any OnClickListener on the box is not run; the next
     * button click sees the new state.
     */
    private fun BackUpActivity.uncheck(id: Int) { findViewById<CheckBox>(id).isChecked = false }

    /** Dashboard → More → Backup; back up keeps the screen open, restore brings the settings back and closes it with RESULT_OK, and the dashboard swaps its live tab. */
    @Test
    fun backUpAndRestoreFromMore() {
        val dash = loginAndImport()
        // hideLiveTv true and themes 3 are what the backup captures; overwriting them with false
        // and 1 before the restore makes its effect visible.
        AppPrefs.editor!!.putBoolean("hideLiveTv", true).putInt("themes", 3).commit()
        // Position 2 of the More list opens BackUpActivity, as moreLinksOpenTheAppScreens lists.
        val screen: BackUpActivity = more(dash, 2)
        screen.click(R.id.btn_backup)
        waitFor("the backup") { toast()?.startsWith("Backup completed") == true }
        // A backup must leave the screen open, unlike a successful restore.
        assertFalse(screen.isFinishing)
        assertFalse(ShadowLog.getLogs().any { "multi_users" in it.msg })
        AppPrefs.editor!!.putBoolean("hideLiveTv", false).putInt("themes", 1).commit()
        screen.click(R.id.btn_restore)
        waitFor("the restore") { screen.isFinishing }
        assertEquals(3, prefs.getInt("themes", 0))
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // Robolectric does not hand the result back by itself, so it is delivered here with the
        // screen's intent and result intent; with hideLiveTv true again the dashboard hides live
        // and shows playlist.
        shadowOf(dash).receiveResult(screen.intent, Activity.RESULT_OK, shadowOf(screen).resultIntent)
        assertEquals(View.GONE, dash.findViewById<View>(R.id.ll_live).visibility)
        assertEquals(View.VISIBLE, dash.findViewById<View>(R.id.ll_playlist).visibility)
    }

    /** The checked sections go to the file under their keys; clearing wipes them; a restore brings them and every settings key back. */
    @Test
    fun sectionsAndSettingsRoundTripThroughClear() {
        // One row in each of the three stores gives every section something to write; the
        // favourite is inserted under "favourite" and read back from table_favorite.
        StreamDatabase(app).insertStreams(arrayListOf(StreamDataModel().apply { streamId = "7"; name = "Fav"; streamType = "movie" }), "favourite")
        ParentalControlDatabase(app).insertCategory(CategoryModel().apply { categoryId = "5"; categoryName = "Kids"; categoryType = "live" })
        ExternalPlayerDatabase(app).insert(ExternalPlayerModelClass().apply { appName = "VLC"; packageName = "org.videolan.vlc" })
        val settings = mapOf<String, Any>(
            "themes" to 5, "language" to "fr", "time_format" to "hh:mm a", "live_format" to ".ts", "epg_time_shift" to "+2",
            "subTitleEnable" to true, "hideParentalLockedCat" to false, "autoBootEnable" to true, "auto_play" to false,
            "hideAllLiveCat" to true, "hideAllMovieCat" to true, "hideAllSeriesCat" to true, "hideLiveTv" to true,
            "live_player_name" to "MX", "live_player_package_name" to "com.mx", "movie_player_name" to "VLC",
            "Movie_player_package_name" to "org.videolan.vlc"
        )
        // Each value is written with the put method for its type, and anything not Int or Boolean
        // is cast to String, so a value of another type here would throw ClassCastException.
        fun store(values: Map<String, Any>) = AppPrefs.editor!!.apply {
            values.forEach { (k, v) -> when (v) { is Int -> putInt(k, v); is Boolean -> putBoolean(k, v); else -> putString(k, v as String) } }
        }.commit()
        store(settings)
        val screen = backUpScreen()
        // With external players unchecked the file gets no table_external_player, so the later
        // restore has nothing to bring back for it even with the box rechecked.
        screen.uncheck(R.id.cb_external_player)
        screen.click(R.id.btn_backup)
        waitFor("the backup") { toast()?.startsWith("Backup completed") == true }
        // The same file the restore-refusal test writes by hand.
        val file = File(Storage.createPath("backup.dev"))
        val json = JSONObject(file.readText())
        listOf("multi_users", "table_favorite", "table_parental_control", "settings").forEach { assertTrue(it, json.has(it)) }
        assertFalse(json.has("table_external_player"))
        assertEquals("Fav", json.getJSONArray("table_favorite").getJSONObject(0).getString("name"))

        // Clear empties all three stores, the unchecked external players included, which is why
        // they are still empty at the end.
        screen.click(R.id.btn_clear)
        waitFor("the clear") {
            StreamDatabase(app).getAll("table_favorite").isEmpty() && ParentalControlDatabase(app).getAll().isEmpty() &&
                ExternalPlayerDatabase(app).getExternalPlayers().isEmpty()
        }
        // Every setting is overwritten with another value: Ints become 1, Booleans flip and
        // Strings become x, so themes goes 5 to 1 and hideLiveTv true to false; the final loop
        // proves each key came back from the file.
        store(settings.mapValues { (_, v) -> when (v) { is Int -> 1; is Boolean -> !v; else -> "x" } })

        // Restore is asked for external players, but the file holds none, so that table stays
        // empty.
        screen.findViewById<CheckBox>(R.id.cb_external_player).isChecked = true
        screen.click(R.id.btn_restore)
        waitFor("the restore") { screen.isFinishing }
        assertEquals("Fav", StreamDatabase(app).getAll("table_favorite").single().name)
        assertEquals("Kids", ParentalControlDatabase(app).getAll().single().categoryName)
        assertTrue(ExternalPlayerDatabase(app).getExternalPlayers().isEmpty())
        // prefs.all keeps each stored type, so themes must come back as the Int 5, not a String.
        settings.forEach { (k, v) -> assertEquals(k, v, prefs.all[k]) }
    }

    /** A file without multi_users is refused and a damaged one reported, both leaving the screen open; unchecked sections stay as they are. */
    @Test
    fun restoreRefusesBadFilesAndKeepsUncheckedSections() {
        val file = File(Storage.createPath("backup.dev"))
        AppPrefs.editor!!.putInt("themes", 4).commit()
        val screen = backUpScreen()
        // Valid JSON with settings but no multi_users: the restore is refused and themes stays 4.
        file.writeText("""{"settings":{"themes":2}}""")
        screen.click(R.id.btn_restore)
        // There is no message to wait for here, so the screen gets a fixed idle(500) before the
        // check that it did not finish.
        idle(500)
        assertFalse(screen.isFinishing)
        // Text that is not JSON at all is reported with Unable to restore instead.
        file.writeText("damaged")
        screen.click(R.id.btn_restore)
        waitFor("the error") { toast() == "Unable to restore" }
        assertFalse(screen.isFinishing)
        assertEquals(4, prefs.getInt("themes", 0))
        // This file is accepted and the screen finishes, but with settings unchecked the themes 2
        // it carries is ignored and 4 stays.
        file.writeText("""{"multi_users":[],"settings":{"themes":2}}""")
        screen.uncheck(R.id.cb_settings)
        screen.click(R.id.btn_restore)
        waitFor("the restore") { screen.isFinishing }
        assertEquals(4, prefs.getInt("themes", 0))
    }
}
