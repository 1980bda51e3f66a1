/*
 * Checks the search screen reached from the Movies section and the section list fragments chosen
 * by the dashboard content views. The search screen first lists all nine streams; its text box
 * filters after a pause, the search button filters at once, and closing the bar restores the full
 * list. Results are read by their names through the list adapter, and every wait compares that
 * list with the expected names.
 */
package jobs

import android.view.View
import app.prefs.AppPrefs
import app.search.ui.LiveFragment
import app.search.ui.SearchResultFragment
import app.search.ui.StreamListFragment
import com.velbevel.devplayer.activities.MovieDetailActivity
import com.velbevel.devplayer.activities.SearchActivity
import com.velbevel.devplayer.activities.SeriesDetailActivity
import com.velbevel.devplayer.player.StreamLivePlayerActivity
import com.xplay.p2plustv.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SearchTest : DashDriver() {
    /**
     * The full list holds 9 streams from every section, movies, series and live together, as the
     * search for "2" shows.
     */
    private val all = 9

    private fun openSearch(): SearchActivity {
        val d = loginAndImport()
        d.click(R.id.ll_movie); idle()
        d.click(R.id.iv_search)
        val s: SearchActivity = open(nextStarted()!!)
        waitFor("every stream") { s.names(R.id.recyclerView)?.size == all }
        return s
    }

    /** The search bar opens, typing filters after a 2 s pause, empty text resets, closing clears the filter. */
    @Test
    fun typeAheadSearch() {
        val s = openSearch()
        val bar = s.findViewById<View>(R.id.rl_search_appbar)
        s.click(R.id.ivSearch)
        assertEquals(View.VISIBLE, bar.visibility)
        s.type(R.id.et_searchText, "wedd")
        // At 1900 ms after typing the list is still whole; by 2100 ms it is filtered, so the delay
        // sits between the two.
        idle(1900)
        assertEquals(all, s.names(R.id.recyclerView)!!.size)
        idle(200)
        waitFor("filtered") { s.names(R.id.recyclerView) == listOf("The Wrong Wedding") }
        s.type(R.id.et_searchText, "")
        waitFor("reset") { s.names(R.id.recyclerView)!!.size == all }
        s.type(R.id.et_searchText, "convoy")
        s.click(R.id.btn_search)
        waitFor("button search") { s.names(R.id.recyclerView) == listOf("Night Convoy") }
        s.click(R.id.ivSearch)
        assertEquals(View.GONE, bar.visibility)
        waitFor("closed") { s.names(R.id.recyclerView)!!.size == all }
    }

    /** Search matches a name in any case or a stream's number; no match leaves the list empty. */
    @Test
    fun searchMatchesNameOrNumber() {
        val s = openSearch()
        s.click(R.id.ivSearch)
        for ((q, want) in listOf(
            "HARBOUR" to listOf("Harbour Run"),
            "2" to listOf("Night Convoy", "Ward Nine", "Stub News 24", "Stub World"),
            "xyz" to emptyList()
        )) {
            s.type(R.id.et_searchText, q)
            s.click(R.id.btn_search)
            waitFor(q) { s.names(R.id.recyclerView) == want }
        }
    }

    /** The section lists (views 1, 2 and 3) show the section's streams and open them. */
    @Test
    fun streamListsShowAndOpenStreams() {
        val d = loginAndImport()
        // View 2 for series must be stored before the Series tab is opened, as the dashboard
        // chooses the fragment when a tab is clicked.
        AppPrefs.editor!!.putInt("seriesDashboardContentView", 2).commit()
        d.click(R.id.ll_movie); idle()
        // Movies keep their stored view and show the stream list fragment, while view 2 makes
        // series show the search result fragment.
        assertTrue(d.supportFragmentManager.findFragmentById(R.id.container) is StreamListFragment)
        d.tapRow(R.id.recyclerView, "Lost Signal")
        assertEquals(MovieDetailActivity::class.java.name, started(nextStarted()))
        // The movie list stays in place after the tap, in the order the panel gave.
        assertEquals(listOf("Harbour Run", "Night Convoy", "Lost Signal", "The Wrong Wedding"), d.names(R.id.recyclerView))
        d.click(R.id.ll_series); idle()
        assertTrue(d.supportFragmentManager.findFragmentById(R.id.container) is SearchResultFragment)
        d.tapRow(R.id.recyclerView, "Ward Nine")
        assertEquals(SeriesDetailActivity::class.java.name, started(nextStarted()))
        d.click(R.id.ll_live); idle()
        assertTrue(d.supportFragmentManager.findFragmentById(R.id.container) is LiveFragment)
        // Rows in the live fragment show the channel number, two spaces and the name, so the tap
        // matches that whole text.
        tap(d.window.decorView, "1  Stub News 24")
        assertEquals(StreamLivePlayerActivity::class.java.name, started(nextStarted()))
        assertEquals(listOf("Stub News 24", "Stub World", "Stub Sport 1"), d.names(R.id.recyclerView))
    }
}
