/*
 * Robolectric tests of the account flows, driven through AppDriver's helpers against the StubPanel
 * in panel. Each test acts on real screens and then checks what was stored: AppPrefs and AppConfig
 * values, rows in the databases from graph, and which activity was started. The helpers below read
 * raw stored values, so a removed key reads as null, which is how cleared state is asserted.
 */
package jobs

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import app.prefs.AppConfig
import app.prefs.AppPrefs
import com.velbevel.devplayer.activities.EditProfileActivity
import com.velbevel.devplayer.activities.ImportActivity
import com.velbevel.devplayer.activities.LogActivity
import com.velbevel.devplayer.activities.MultiUserActivity
import com.xplay.p2plustv.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import stubs.StubPanel
import testing.AppDriver

class AccountTest : AppDriver() {
    /**
     * all returns each stored value with its own type, so Booleans, Strings and null compare
     * alike; !! fails at once if prefs are not set up.
     */
    private fun pref(key: String) = AppPrefs.prefs!!.all[key]
    private fun config(key: String) = AppConfig.prefs!!.getString(key, null)
    private val users get() = graph.multiUserDatabaseProvider.get()
    /**
     * Finds the profile row for the stored userId; !! fails the test when no row exists.
     */
    private fun currentUser() = users.getUser(pref("userId") as String)!!
    private val importName = ImportActivity::class.java.name

    /** A wrong password gets the code's "not enabled" message, an expired account account_expire; nothing is stored. */
    @Test
    fun wrongPasswordAndExpiredAreRefused() {
        tryLogin("demo", "wrong")
        waitFor("the refusal") { toast() != null }
        // Compared as a literal, unlike the expiry message, which is a string resource.
        assertEquals("Device Not Enabled Contact Your Provider", toast())
        tryLogin("old", "old")
        waitFor("the expiry message") { toast() == app.getString(R.string.account_expire) }
        // Half a second more lets late work finish before checking that nothing happened: the
        // dialog is closed, nothing was started and no username was stored.
        idle(500)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(nextStarted())
        assertNull(config("username"))
    }

    /** Credentials holding &, +, # and a space reach the panel whole: login, import and guide go through. */
    @Test
    fun specialCharactersInPassword() {
        loginAndImport("lee", "a&b +c#d")
        // Equality shows nothing was encoded or cut on the way to the stored config.
        assertEquals("a&b +c#d", config("password"))
        // 9 is the number of streams the import is expected to write.
        assertEquals(9, count("table_streams"))
        assertTrue(graph.epgDatabaseProvider.get().getPrograms("news24.stub").isNotEmpty())
    }

    /** With the URL field empty the DNS list is tried in turn: its first panel is down, the second logs in. */
    @Test
    fun dnsListFallsBackToNextPanel() {
        // The third argument is a comma-separated list: an address that cannot connect, then
        // panel.url.
        val list = StubPanel(0, "stubs/catalog.json", "http://127.0.0.1:9,${panel.url}")
        try {
            // commit writes synchronously, so the update URL is in place before the login reads
            // it.
            AppPrefs.editor!!.putString("app_update_url", "${list.url}/app_update.json").commit()
            tryLogin("demo", "demo", "")
            assertEquals(importName, started())
            assertEquals(panel.url, config("url"))
        } finally {
            list.stop()
        }
    }

    /** A URL that is no M3U is refused with url_not_valid; a good one becomes the account and opens the import. */
    @Test
    fun m3uUrlBecomesAccount() {
        loginScreen().click(R.id.btn_m3u)
        val add: MultiUserActivity = follow("the playlist screen")
        // A JSON file rather than a playlist, so the refusal comes first.
        add.type(R.id.et_m3u_url, "${panel.url}/app_update.json")
        add.click(R.id.btn_add_m3u)
        waitFor("the refusal") { toast() == app.getString(R.string.url_not_valid) }
        assertNull(pref("login_type"))
        val m3u = "${panel.url}/get.php?username=demo&password=demo&type=m3u_plus&output=ts"
        add.type(R.id.et_m3u_url, m3u)
        add.click(R.id.btn_add_m3u)
        assertEquals(importName, started())
        assertEquals(listOf(m3u, "playlist", "xtream code m3u"), listOf(config("url"), config("username"), pref("login_type")))
    }

    /**
     * Reads the single count row; use closes the cursor afterwards.
     */
    private fun count(table: String) = graph.streamDatabaseProvider.get().db().rawQuery("SELECT count(*) FROM $table", null)
        .use { it.moveToFirst(); it.getInt(0) }

    /** Logout in the More list forgets the account, import state and catalogue and opens login; the next login stores its own account and imports afresh. */
    @Test
    fun logoutThenSecondAccount() {
        val dashboard = loginAndImport()
        val demoId = pref("userId")
        val categories = count("table_categories")
        // More list item 11 is the logout.
        assertTrue(more<Activity>(dashboard, 11) is LogActivity)
        assertTrue(dashboard.isFinishing)
        assertNull(config("username"))
        // Missing keys read as null, so null shows each key was removed.
        assertEquals(listOf(null, null, null), listOf("movieDataApiStatus", "liveDataStatus", "userLogin").map(::pref))
        assertEquals(listOf(0, 0), listOf("table_streams", "table_categories").map(::count))
        loginAndImport("family", "tv2024")
        // The panel's catalogue is the same, so the second import writes the same number of
        // categories.
        assertEquals(categories, count("table_categories"))
        assertEquals(listOf("family", "tv2024", panel.url, "family"), listOf("username", "password", "url", "name").map(::config))
        assertEquals(listOf("family", "tv2024", panel.url), currentUser().run { listOf(username, password, url) })
        assertNotEquals(demoId, pref("userId"))
        // The types are mixed: the movie flag is stored as a Boolean, the live one as the String
        // "1".
        assertEquals(listOf("xtream code api", true, true, "1"),
            listOf("login_type", "userLogin", "movieDataApiStatus", "liveDataStatus").map(::pref))
    }

    /** The start asks the status service; the stand-in's refusal (403) leaves the prefs, an unreachable service clears statusChecked. */
    @Test
    fun statusCallbackBranches() {
        // The start has already asked for status once; the test waits for that call's failure
        // before setting its own state.
        waitFor("the start's own status request to fail") { pref("statusChecked") == false }
        AppPrefs.editor!!.putBoolean("statusChecked", true).commit()
        app.onCreate()
        waitFor("the status request") { panel.requests.any { it.startsWith("/status") } }
        // waitFor only saw the request arrive; the pause lets the response handling finish before
        // the prefs are read.
        Thread.sleep(500)
        assertEquals(listOf(true, null, null), listOf("statusChecked", "isActive", "isRemoved").map(::pref))
        // Pointing the service at an address that cannot connect makes the next check fail.
        AppPrefs.editor!!.putString("status_url", "http://127.0.0.1:9/status").commit()
        app.onCreate()
        waitFor("the failure") { pref("statusChecked") == false }
    }

    /**
     * Opens LogActivity directly with refresh_account set, skipping the More list.
     */
    private fun refresh(): LogActivity =
        open(Intent(app, LogActivity::class.java).putExtra("refresh_account", true))

    /** Refresh account in the More list re-checks the stored profile, toasts "Refreshed" and closes. */
    @Test
    fun refreshAccountInfo() {
        val log: LogActivity = more(loginAndImport(), 7)
        waitFor("the refresh") { log.isFinishing }
        assertEquals(app.getString(R.string.Refreshed), toast())
    }

    /** The refresh reports an expired account, refused credentials and a panel that is down, each with its message. */
    @Test
    fun refreshReportsEachRefusal() {
        tryLogin("demo", "demo")
        started()
        val user = currentUser()
        // Each case gives the account name, panel URL and expected message resource.
        for ((account, url, message) in listOf(Triple("old", panel.url, R.string.account_expire),
                Triple("nobody", panel.url, R.string.validation_un_pw_error),
                Triple("demo", "http://127.0.0.1:9", R.string.error_server_internal))) {
            // The profile row is rewritten before each refresh, so the refresh reads the changed
            // credentials.
            users.update(user.apply { username = account; password = account; this.url = url })
            val log = refresh()
            waitFor("the message for $account") { toast() == app.getString(message) }
            waitFor("the close") { log.isFinishing }
        }
    }

    /** Edit profile in the More list shows the stored name and saves the new one in the profile row. */
    @Test
    fun editProfileRenamesUser() {
        // More list item 8 is edit profile.
        val edit: EditProfileActivity = more(loginAndImport(), 8)
        // A click listener on save marks the profile as loaded, so typing does not race the load.
        waitFor("the profile") { edit.findViewById<View>(R.id.btn_save).hasOnClickListeners() }
        assertEquals("demo", edit.findViewById<EditText>(R.id.et_name).text.toString())
        edit.type(R.id.et_name, "Living room")
        edit.click(R.id.btn_save)
        waitFor("the save") { edit.isFinishing }
        assertEquals("Living room", currentUser().name)
    }
}
