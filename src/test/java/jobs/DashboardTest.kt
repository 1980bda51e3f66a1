/*
 * Tests the dashboard activity, and provides the base class that the home, stream-menu and search
 * tests also use. DashDriver resets the AppFlags globals before each test, because a previous test
 * in the same JVM may have changed them. It also adds view helpers: a depth-first walk of the view
 * tree, taps found by text, row lookups through the RecyclerView adapters, access to the popup
 * menu and dialog buttons. DashboardTest then drives the tabs, the drawer, the settings result,
 * live auto play, the category picker, back and MENU keys, recreation, rotation and the More list.
 * It checks the fragment in R.id.container, visibility, text colours and started intents.
 */
package jobs

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.res.Configuration
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import app.adapter.CategoryAdapter
import app.adapter.RelatedMoviesAdapter
import app.adapter.StreamAdapter
import app.prefs.AppPrefs
import app.search.ui.HomeFragment
import app.search.ui.LiveFragment
import app.search.ui.MoreFragment
import app.search.ui.StreamListFragment
import app.ui.AppFlags
import com.velbevel.devplayer.activities.DashboardActivity
import com.velbevel.devplayer.activities.SettingActivity
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.player.StreamLivePlayerActivity
import com.xplay.p2plustv.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import testing.AppDriver

/** Base of the dashboard, home, stream-menu and search tests: a new process's flags and list helpers. */
abstract class DashDriver : AppDriver() {
    @Before
    fun freshFlags() {
        // Section 0, no pending recreation and playlist enabled, whatever an earlier test left
        // behind.
        AppFlags.currentSection = 0; AppFlags.needsRecreate = false; AppFlags.playlistEnabled = true
    }

    /**
     * Pre-order: the view comes first, then each child's subtree in child order, so firstOrNull
     * finds the first match in layout order.
     */
    fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** Waits until [root] shows [text] and clicks the view that takes the click. */
    fun tap(root: View, text: String) {
        var v: View? = null
        waitFor(text) { v = views(root).firstOrNull { it is TextView && it.text.toString() == text }; v != null }
        // A label often has no listener of its own, so the walk climbs to the nearest ancestor
        // that has one and clicks that.
        while (!v!!.hasOnClickListeners()) v = v!!.parent as View
        v!!.performClick()
    }

    /** The names a row or list shows (null before it has its adapter). */
    fun Activity.names(id: Int): List<String?>? = when (val a = findViewById<RecyclerView?>(id)?.adapter) {
        is RelatedMoviesAdapter -> a.list.map { it.name }
        is StreamAdapter -> a.list.map { it.name }
        is CategoryAdapter -> a.list.map { it.categoryName }
        else -> null
    }

    /** Waits for [name] in a row or list, scrolls to it and clicks (or long-clicks) it. */
    fun Activity.tapRow(id: Int, name: String, long: Boolean = false) {
        var i = -1
        // names gives null until the list has one of the three known adapters, which leaves i at
        // -1 and keeps the wait going.
        waitFor(name) { i = names(id)?.indexOf(name) ?: -1; i >= 0 }
        val rv = findViewById<RecyclerView>(id)
        // Only bound holders can be found, so an offscreen row is scrolled in first and the idle
        // lets layout bind it.
        rv.scrollToPosition(i); idle(100)
        val v = rv.findViewHolderForAdapterPosition(i)!!.itemView
        // check fails the test when the view had no handler for the click.
        check(if (long) v.performLongClick() else v.performClick())
    }

    /** The popup (stream) menu shown last: its visible titles, and a click on one. */
    private val menu get() = shadowOf(app).latestPopupWindow.contentView as ListView
    fun menuTitles() = menu.let { m -> (0 until m.adapter.count).map { (m.adapter.getItem(it) as MenuItem).title.toString() } }
    /**
     * Positions come from menuTitles, so the title must be among the visible items.
     */
    fun pick(title: String) = check(menu.performItemClick(null, menuTitles().indexOf(title), 0))

    /**
     * A getter, so it gives the most recently shown dialog at each use.
     */
    val dialog get() = ShadowDialog.getLatestDialog()
    fun alertButton(which: Int = AlertDialog.BUTTON_POSITIVE) {
        // which defaults to the positive button; the idle lets the click's work run before the
        // caller checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick(); idle()
    }

    fun home(d: DashboardActivity): HomeFragment {
        // Idle first so pending fragment transactions are committed; the cast fails if another
        // section is showing.
        idle()
        return d.supportFragmentManager.findFragmentById(R.id.container) as HomeFragment
    }
    /**
     * Class name of the started component, or null when no intent is given.
     */
    fun started(i: Intent?) = i?.component?.className
    /**
     * The stream handed to a player screen under the model extra; !! fails if it is absent.
     */
    fun Intent.model() = getParcelableExtra<StreamDataModel>("model")!!
}

class DashboardTest : DashDriver() {
    /**
     * Idles first so a tab click's fragment change is committed before the lookup.
     */
    private fun DashboardActivity.shown() = idle().let { supportFragmentManager.findFragmentById(R.id.container)!! }

    /** Each tab shows its section (fragment, type, title, highlighted tab); tapping the active tab does nothing. */
    @Test
    fun tabsSwitchSections() {
        val d = loginAndImport()
        val accent = ContextCompat.getColor(d, R.color.colorAccent)
        assertTrue(d.shown() is HomeFragment)
        assertEquals(View.GONE, d.findViewById<View>(R.id.ll_playlist).visibility)
        // Each entry is tab id, label id, expected title and fragment class, with More and Home
        // expecting an empty title. Destructuring works because Kotlin lists have component1 to
        // component4, and the two ids are cast back to Int.
        for ((tab, label, title, cls) in listOf(
            listOf(R.id.ll_movie, R.id.tv_movie, d.getString(R.string.movies), StreamListFragment::class.java),
            listOf(R.id.ll_series, R.id.tv_series, d.getString(R.string.series), StreamListFragment::class.java),
            listOf(R.id.ll_live, R.id.tvLive, d.getString(R.string.live), LiveFragment::class.java),
            listOf(R.id.ll_more, R.id.tv_more, "", MoreFragment::class.java),
            listOf(R.id.ll_home, R.id.tv_home, "", HomeFragment::class.java)
        )) {
            d.click(tab as Int); idle()
            val f = d.shown()
            assertEquals(cls, f.javaClass)
            assertEquals(title, d.findViewById<TextView>(R.id.tv_title).text.toString())
            assertEquals(accent, d.findViewById<TextView>(label as Int).currentTextColor)
            assertTrue(d.findViewById<TextView>(R.id.tv_time).text.isNotEmpty())
            // A second click on the active tab must keep the same fragment instance.
            d.click(tab); idle()
            assertSame(f, d.shown())
        }
        // The loop ends on Home, so series is opened again to check its type argument and that the
        // home label lost the accent colour.
        d.click(R.id.ll_series); idle()
        assertEquals("series", d.shown().arguments?.getString("type"))
        assertTrue(d.findViewById<TextView>(R.id.tv_home).currentTextColor != accent)
    }

    /** hideLiveTv (set in the settings the drawer opens) swaps live for playlist on RESULT_OK; the open live section goes home. */
    @Config(qualifiers = "sw720dp")
    @Test
    fun hideLiveTvSwapsLiveForPlaylist() {
        val d = loginAndImport()
        d.click(R.id.ll_live); idle()
        (d.supportFragmentManager.findFragmentById(R.id.ll_drawer)!!.view as ListView).performItemClick(null, 0, 0)
        // Item 0 of the drawer, which holds the More list, starts SettingActivity; clicking its
        // checkbox turns hideLiveTv on.
        val s: SettingActivity = open(nextStarted()!!)
        s.findViewById<CheckBox>(R.id.checkbox_hide_live_tv).performClick()
        // Delivered by hand with a null data intent; as the asserts show, RESULT_OK makes the
        // dashboard reread hideLiveTv.
        shadowOf(d).receiveResult(Intent(d, SettingActivity::class.java), Activity.RESULT_OK, null)
        assertEquals(View.GONE, d.findViewById<View>(R.id.ll_live).visibility)
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.ll_playlist).visibility)
        // Live was the open section, so hiding it sends the dashboard home.
        assertTrue(d.shown() is HomeFragment)
        d.click(R.id.ll_playlist); idle()
        assertEquals("playlist", d.shown().arguments?.getString("type"))
        // A pause and resume keep the playlist section, recorded in AppFlags.currentSection as 5.
        controllers[d]!!.pause().resume()
        assertEquals(5, AppFlags.currentSection)
        // hideLiveTv is cleared with no result delivered, so the swap back comes from resume
        // rereading the pref.
        AppPrefs.editor!!.putBoolean("hideLiveTv", false).commit()
        controllers[d]!!.pause().resume()
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.ll_live).visibility)
        assertEquals(View.GONE, d.findViewById<View>(R.id.ll_playlist).visibility)
    }

    /** With auto_play_live_channel, the live section plays the newest live recent-watch row 2 s later. */
    @Test
    fun liveSectionAutoPlaysLastChannel() {
        val d = loginAndImport()
        val repo = home(d).viewModel.repository
        // Two live channels go into recent watch in order; the newest, stream 302 in the assert
        // below, is the one expected to play.
        runBlocking { for (c in repo.getStreams("live", "-1", null).take(2)) repo.addRecentWatch(c) }
        AppPrefs.editor!!.putBoolean("auto_play_live_channel", true).commit()
        d.click(R.id.ll_live)
        // 1900 ms is just short of the 2 s delay, so nothing has started yet; the next 200 ms
        // passes it.
        idle(1900)
        assertNull(nextStarted())
        idle(200)
        val i = nextStarted()!!
        assertEquals(StreamLivePlayerActivity::class.java.name, started(i))
        assertEquals("302", i.model().streamId)
    }

    /** The category picker lists the section's categories and rebuilds the section with the choice. */
    @Test
    fun categoryPickerRebuildsSection() {
        val d = loginAndImport()
        d.click(R.id.ll_movie)
        // All four movies are shown before the picker opens, so the single-item list afterwards
        // proves a rebuild.
        waitFor { d.names(R.id.recyclerView)?.size == 4 }
        d.click(R.id.iv_sort)
        val picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        // All comes first, then the movie categories, so item 2 is Comedy.
        assertEquals(listOf("All", "Action", "Comedy"), picker.items.map { it.toString() })
        picker.clickOnItem(2)
        waitFor("Comedy only") { d.names(R.id.recyclerView) == listOf("The Wrong Wedding") }
    }

    /** Back closes the drawer, then goes home, then asks to exit; MENU focuses home; needsRecreate recreates it; a rotation restarts it. */
    @Config(qualifiers = "sw720dp")
    @Test
    fun backMenuAndRestarts() {
        // Leaving touch mode lets focus follow keys, which the MENU check needs.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        val d = loginAndImport()
        d.click(R.id.ll_movie); idle()
        d.findViewById<View>(R.id.ll_movie).requestFocusFromTouch()
        // MENU on key up is handled and moves focus from the movie tab to home.
        assertTrue(d.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)))
        assertTrue(d.findViewById<View>(R.id.ll_home).isFocused)
        val drawer = d.findViewById<DrawerLayout>(R.id.drawer)
        // DrawerLayout animates with a scroller; calling computeScroll between idles steps it
        // until the drawer is fully open or closed.
        val frames = { repeat(4) { drawer.computeScroll(); idle(300) } }
        d.click(R.id.iv_menu); frames()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        // Back order: the drawer first, then a non-home section goes home, then home asks to exit.
        d.onBackPressed(); frames()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertTrue(d.shown() is StreamListFragment)
        d.onBackPressed(); idle()
        assertTrue(d.shown() is HomeFragment)
        d.onBackPressed()
        assertEquals("Exit?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        val c = controllers[d]!!
        // needsRecreate set before the restart must make the dashboard recreate itself and clear
        // the flag, so c.get() gives a new instance.
        AppFlags.needsRecreate = true
        c.pause().stop().restart(); idle()
        assertFalse(AppFlags.needsRecreate)
        val d2 = c.get() as DashboardActivity
        assertTrue(d2 !== d && d2.shown() is HomeFragment)
        d2.click(R.id.ll_series); idle()
        // Takes any intent already queued, so the one read after the rotation is the relaunch.
        nextStarted()
        // The landscape change finishes the activity, and the intent it starts reopens the
        // dashboard on the series section it had.
        c.configurationChange(Configuration(d2.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        assertTrue(d2.isFinishing)
        assertTrue(open<DashboardActivity>(nextStarted()!!).shown() is StreamListFragment)
    }

    /** The drawer holds the More list; the More section opens settings, theme, backup, users, players, refreshes,
     *  account refresh, profile, live player, parental control, logout. */
    @Config(qualifiers = "sw720dp")
    @Test
    fun moreLinksOpenTheAppScreens() {
        val d = loginAndImport()
        assertTrue(d.supportFragmentManager.findFragmentById(R.id.ll_drawer) is MoreFragment)
        d.click(R.id.ll_more); idle()
        val list = d.shown().view as ListView
        // The order follows the More list positions: both refreshes open ImportActivity and differ
        // only in refreshType, position 7 is the account refresh, and the last LogActivity is
        // logout.
        val screens = listOf("SettingActivity", "ThemeActivity", "BackUpActivity", "MultiUserActivity",
            "ShowExternalPlayerListActivity", "ImportActivity", "ImportActivity", "LogActivity", "EditProfileActivity",
            "PlayerSelectionActivity", "ParentalControlActivity", "LogActivity")
        for ((i, name) in screens.withIndex()) {
            list.performItemClick(null, i, 0)
            val intent = nextStarted()!!
            assertEquals(name, started(intent)!!.substringAfterLast('.'))
            // The movie value begins with a space; the assert keeps it exact.
            if (i == 5) assertEquals(" drop only movie", intent.getStringExtra("refreshType"))
            if (i == 6) assertEquals("drop only series", intent.getStringExtra("refreshType"))
            assertEquals(i == 7, intent.getBooleanExtra("refresh_account", false))
        }
        // The logout entry at the end finishes the dashboard.
        assertTrue(d.isFinishing)
    }

    /** Cast set-up and session tracking run against the Cast framework with no device: no context, no session. */
    @Test
    fun castStaysOffWithoutDevice() {
        val d = loginAndImport()
        // A full stop and restart cycle runs the cast hooks again; with no device both stay null
        // and the screen stays open.
        controllers[d]!!.pause().stop().restart().start().resume()
        assertNull(d.castContext)
        assertNull(d.currentCastSession)
        assertFalse(d.isFinishing)
    }
}
