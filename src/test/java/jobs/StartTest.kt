/*
 * Checks both outcomes of launching DashboardActivity through AppDriver. With no stored account it
 * starts LogActivity and finishes itself. After loginAndImport it is on top, with the username
 * saved in AppConfig's preferences.
 */
package jobs

import app.prefs.AppConfig
import com.velbevel.devplayer.activities.DashboardActivity
import com.velbevel.devplayer.activities.LogActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import testing.AppDriver

class StartTest : AppDriver() {
    /** With no stored account the launcher sends the user to the login screen and finishes. */
    @Test
    fun startWithoutAccountOpensLogin() {
        val dashboard = start()
        assertEquals(LogActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(dashboard.isFinishing)
    }

    /** An Xtream login stores the account, imports the catalog and reaches the dashboard. */
    @Test
    fun loginImportsAndReachesDashboard() {
        assertTrue(loginAndImport() is DashboardActivity)
        assertEquals("demo", AppConfig.prefs!!.getString("username", null))
    }
}
