/*
 * Checks theme choice in ThemeActivity. Clicking a radio stores its number under themes in
 * AppPrefs and recreates the screen. The accent colour, resolved from the activity's theme, shows
 * which style was applied. The dashboard takes up the stored theme and language only when it goes
 * through a restart.
 */
package jobs

import android.app.Activity
import android.util.TypedValue
import android.widget.RadioButton
import app.prefs.AppPrefs
import com.velbevel.devplayer.activities.ThemeActivity
import com.xplay.p2plustv.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import testing.AppDriver

class ThemeTest : AppDriver() {
    /**
     * Resolves colorAccent from the activity's current theme and returns it as a packed ARGB int,
     * to compare with the expected colours.
     */
    private fun accent(a: Activity) =
        TypedValue().also { a.theme.resolveAttribute(androidx.appcompat.R.attr.colorAccent, it, true) }.data

    /** Dashboard → More → Themes; a choice is stored and the screen recreated in it; back on the dashboard it recreates in the theme and applies the language. */
    @Test
    fun themeFromMoreRecreatesScreenAndDashboard() {
        val dash = loginAndImport()
        val theme: ThemeActivity = more(dash, 1)
        // Before any choice, the radio for theme 4 is the checked one.
        assertTrue(theme.findViewById<RadioButton>(R.id.radio_theme4).isChecked)
        theme.findViewById<RadioButton>(R.id.radio_theme2).performClick()
        idle()
        assertEquals(2, AppPrefs.prefs!!.getInt("themes", 0))
        // The controller now holds the recreated instance, so get() returns a different activity
        // from the one clicked.
        val again = controllers[theme]!!.get()
        assertNotSame(theme, again)
        assertTrue(again.findViewById<RadioButton>(R.id.radio_theme2).isChecked)
        assertEquals(0xFFFFEB3B.toInt(), accent(again))

        AppPrefs.editor!!.putString("language", "fr").commit()
        val c = controllers[dash]!!
        // A full pause, stop, restart and resume cycle makes the dashboard recreate. Its new
        // instance carries the stored theme and the French locale.
        c.pause().stop().restart().resume()
        idle()
        assertNotSame(dash, c.get())
        assertEquals(0xFFFFEB3B.toInt(), accent(c.get()))
        assertEquals("fr", c.get().resources.configuration.locales[0].language)
    }

    /** Each radio stores its theme number 1-5, and the recreated screen wears that theme's style. */
    @Test
    fun eachRadioStoresItsThemeAndStyle() {
        val c = Robolectric.buildActivity(ThemeActivity::class.java).setup()
        // mapOf keeps insertion order, so theme 5 is clicked before 4. Theme 4, the one checked at
        // first, is chosen last, after the screen has left it.
        val accents = mapOf(1 to 0xFFFFC107, 2 to 0xFFFFEB3B, 3 to 0xFFFF4081, 5 to 0xFF00E5FF, 4 to 0xFFFF9800)
        // Index 0 is unused, so radios[n] is the radio for theme number n.
        val radios = listOf(0, R.id.radio_theme1, R.id.radio_theme2, R.id.radio_theme3, R.id.radio_theme4, R.id.radio_theme5)
        accents.forEach { (n, color) ->
            c.get().findViewById<RadioButton>(radios[n]).performClick()
            idle()
            assertEquals(n, AppPrefs.prefs!!.getInt("themes", 0))
            assertTrue(c.get().findViewById<RadioButton>(radios[n]).isChecked)
            assertEquals("theme $n", color.toInt(), accent(c.get()))
        }
    }
}
