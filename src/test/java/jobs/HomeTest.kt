/*
 * Tests the home section of the dashboard: rows read from the database, the slider pages, the
 * parental-control PIN gate in front of playback, the parental-control screen, and the refresh on
 * resume. Data is seeded through the home fragment's view model and repository inside runBlocking.
 * reloadHome then switches to movies and back, so home loads again and shows the new data. The PIN
 * tests share lock and enterPin. lock locks movie category 1, Action; enterPin fills the single
 * text field of the latest alert and presses its positive button. Whether a PIN is stored decides
 * if tapping a locked movie asks for it.
 */
package jobs

import android.widget.EditText
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.coroutines.addFavourite
import app.coroutines.addParentalControlCategory
import app.prefs.AppPrefs
import app.ui.AppFlags
import com.velbevel.devplayer.activities.DashboardActivity
import com.velbevel.devplayer.activities.ParentalControlActivity
import com.velbevel.devplayer.activities.SeriesDetailActivity
import com.velbevel.devplayer.activities.StreamActivity
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.player.PlayerActivity
import com.xplay.p2plustv.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog

class HomeTest : DashDriver() {
    private fun reloadHome(d: DashboardActivity) {
        d.click(R.id.ll_movie); d.click(R.id.ll_home)
    }

    /** Every row comes from the database; the slider pages the new movies; a category row opens the category. */
    @Test
    fun rowsComeFromTheDatabase() {
        val d = loginAndImport()
        val vm = home(d).viewModel
        runBlocking {
            val movies = vm.repository.getStreams("movie", "-1", null)
            // getStreams gives Harbour Run first and Night Convoy second, the reverse of the
            // recent-movies row, so each seeded list holds one name.
            addFavourite(movies[1], vm)
            vm.repository.addRecentWatch(movies[0])
            vm.repository.addRecentWatch(vm.repository.getStreams("series", "-1", null)[1])
        }
        reloadHome(d)
        // names is null until a row has its adapter, so the wait is on the two rows that must both
        // be filled.
        waitFor("rows") { d.names(R.id.recyclerViewRecentWatchSeries) != null && d.names(R.id.recyclerViewSeriesCategory) != null }
        assertEquals(listOf("The Wrong Wedding", "Lost Signal", "Night Convoy", "Harbour Run"), d.names(R.id.recyclerViewRecentMovie))
        assertEquals(listOf("Ward Nine", "Coastline"), d.names(R.id.recyclerViewRecentSeries))
        assertEquals(listOf("Night Convoy"), d.names(R.id.recyclerViewMoviefav))
        assertEquals(listOf("Harbour Run"), d.names(R.id.recyclerViewRecentWatchMovie))
        assertEquals(listOf("Ward Nine"), d.names(R.id.recyclerViewRecentWatchSeries))
        assertEquals(listOf("Action", "Comedy"), d.names(R.id.recyclerViewMovieCategory))
        assertEquals(listOf("Drama"), d.names(R.id.recyclerViewSeriesCategory))
        // Four slider pages, one per movie in the recent-movies row.
        assertEquals(4, d.findViewById<ViewPager>(R.id.viewPager).adapter!!.count)
        d.tapRow(R.id.recyclerViewMovieCategory, "Comedy")
        val s: StreamActivity = open(nextStarted()!!)
        waitFor("category list") { s.names(R.id.recyclerView) == listOf("The Wrong Wedding") }
        // With hideRecentWatchSeries on, that row gets no adapter after the reload, so names gives
        // null.
        AppPrefs.editor!!.putBoolean("hideRecentWatchSeries", true).commit()
        reloadHome(d)
        waitFor("rows again") { d.names(R.id.recyclerViewRecentWatchMovie) != null }
        assertNull(d.names(R.id.recyclerViewRecentWatchSeries))
    }

    private fun lock(d: DashboardActivity) = runBlocking {
        // Night Convoy falls in this category; The Wrong Wedding, in Comedy, stays unlocked.
        addParentalControlCategory(home(d).viewModel, CategoryModel().apply { categoryId = "1"; categoryType = "movie"; categoryName = "Action" }, true)
    }

    private fun enterPin(pin: String) {
        val a = ShadowAlertDialog.getLatestAlertDialog()
        // single fails if the dialog has no text field or more than one.
        views(a.window!!.decorView).filterIsInstance<EditText>().single().setText(pin)
        alertButton()
    }

    /** A movie of a locked category plays after the right PIN; a series opens its detail screen. */
    @Test
    fun lockedCategoryPlaysAfterPin() {
        val d = loginAndImport()
        lock(d)
        home(d).parentalControlDataBase.setPin("1234")
        // With a PIN stored the tap asks for it; 1234 matches, so the player starts with stream
        // 102.
        d.tapRow(R.id.recyclerViewRecentMovie, "Night Convoy")
        enterPin("1234")
        val i = nextStarted()!!
        assertEquals(PlayerActivity::class.java.name, started(i))
        assertEquals("102", i.model().streamId)
        // Coastline is a series, and only a movie category is locked, so its detail screen opens
        // with no PIN.
        d.tapRow(R.id.recyclerViewRecentSeries, "Coastline")
        assertEquals(SeriesDetailActivity::class.java.name, started(nextStarted()))
    }

    /** The PIN check: wrong PIN or cancel opens nothing; no PIN set or an unlocked category opens at once. */
    @Test
    fun pinCheckRules() {
        val d = loginAndImport()
        lock(d)
        d.tapRow(R.id.recyclerViewRecentMovie, "Night Convoy")
        // The category is locked but no PIN is stored yet, so the movie plays at once.
        assertEquals(PlayerActivity::class.java.name, started(nextStarted()))
        home(d).parentalControlDataBase.setPin("1234")
        d.tapRow(R.id.recyclerViewRecentMovie, "Night Convoy")
        enterPin("0000")
        assertEquals("Wrong PIN", toast())
        d.tapRow(R.id.recyclerViewRecentMovie, "Night Convoy")
        // -2 is AlertDialog.BUTTON_NEGATIVE, which cancels the PIN dialog.
        alertButton(-2)
        assertNull(nextStarted())
        val pinDialog = ShadowAlertDialog.getLatestAlertDialog()
        d.tapRow(R.id.recyclerViewRecentMovie, "The Wrong Wedding")
        assertEquals(PlayerActivity::class.java.name, started(nextStarted()))
        // The unlocked Comedy movie plays with no new alert, so the latest alert is still the
        // earlier PIN dialog.
        assertTrue(pinDialog === ShadowAlertDialog.getLatestAlertDialog())
    }

    /** Parental control in the More list sets the PIN and locks a category, whose movie then asks the PIN; unlocked, it plays at once. */
    @Test
    fun parentalControlScreenLocksCategory() {
        val d = loginAndImport()
        val db = home(d).parentalControlDataBase
        // Position 10 of the More list is ParentalControlActivity.
        val p: ParentalControlActivity = more(d, 10)
        p.type(R.id.et_pin, "1234")
        p.click(R.id.btn_save)
        val list = p.findViewById<ListView>(R.id.list_categories)
        // Items read as type, colon and name, so movie category Action shows as movie: Action.
        waitFor("the categories") { list.adapter?.getItem(0) == "movie: Action" }
        list.performItemClick(null, 0, 0)
        // Each click on the item toggles its lock; the second click further down unlocks it.
        waitFor("the lock") { db.isCategoryLocked("movie", "1", false) }
        assertEquals("1234", db.getPin(""))
        d.click(R.id.ll_home)
        d.tapRow(R.id.recyclerViewRecentMovie, "Night Convoy")
        // No intent yet: the PIN dialog stands between the tap and the player.
        assertNull(nextStarted())
        enterPin("1234")
        assertEquals(PlayerActivity::class.java.name, started(nextStarted()))
        list.performItemClick(null, 0, 0)
        waitFor("the unlock") { !db.isCategoryLocked("movie", "1", false) }
        d.tapRow(R.id.recyclerViewRecentMovie, "Night Convoy")
        assertEquals(PlayerActivity::class.java.name, started(nextStarted()))
    }

    /** The slider adds and removes a favourite (rows refresh), opens the playlist dialog; a pending refresh reloads on resume. */
    @Test
    fun sliderFavouritePlaylistAndResumeRefresh() {
        val d = loginAndImport()
        val h = home(d)
        // Child 0 is the page for recentMovies[0]; its heart shows ♡ before it becomes a favourite
        // and ♥ after.
        val page = d.findViewById<ViewPager>(R.id.viewPager).getChildAt(0)
        tap(page, "♡")
        waitFor("added") { toast() == d.getString(R.string.add_to_fav) }
        assertTrue(h.streamDataBase.contains(h.recentMovies!![0], "favourite"))
        reloadHome(d)
        waitFor("favourite row") { d.names(R.id.recyclerViewMoviefav) == listOf("The Wrong Wedding") }
        tap(d.findViewById<ViewPager>(R.id.viewPager).getChildAt(0), "♥")
        // Removing refreshes the rows itself, so the favourite row empties without a reload.
        waitFor("removed") { toast() == d.getString(R.string.remove_from_fav) && d.names(R.id.recyclerViewMoviefav) == emptyList<String>() }
        tap(d.findViewById<ViewPager>(R.id.viewPager).getChildAt(0), "+ Playlist")
        // The playlist dialog must be the last dialog shown and contain the playlist list.
        assertTrue(dialog.isShowing && dialog.findViewById<RecyclerView>(R.id.playlist_recyclerView) != null)
        dialog.dismiss()
        val vm = home(d).viewModel
        runBlocking { vm.repository.addRecentWatch(vm.repository.getStreams("movie", "-1", null)[3]) }
        // The movie at index 3 was just added to recent watch; the pending flag must make resume
        // reload the rows and clear itself.
        AppFlags.refreshMoviesPending = true
        controllers[d]!!.pause().resume()
        assertFalse(AppFlags.refreshMoviesPending)
        waitFor("continue watching") { d.names(R.id.recyclerViewRecentWatchMovie) == listOf("The Wrong Wedding") }
    }
}
