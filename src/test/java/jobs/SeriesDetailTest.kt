/*
 * Opens series detail screens from the dashboard's recently added row and checks the metadata,
 * covers, seasons, episode list, play, favourite, playlist and trailer actions, and how the
 * starting season is chosen. get_series_info fills EpisodeCache and the screen's season and
 * episode lists; tests wait for the season list before reading anything. Shared static state, the
 * episode cache and the loaded-series flags, is cleared before each test so no series loaded by an
 * earlier test is reused.
 */
package jobs

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import adapters.EpisodeAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.cache.EpisodeCache
import app.ui.AppFlags
import com.velbevel.devplayer.activities.DashboardActivity
import com.velbevel.devplayer.activities.SeriesDetailActivity
import com.velbevel.devplayer.player.PlayerActivity
import com.xplay.p2plustv.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class SeriesDetailTest : DashDriver() {
    @Before
    fun noCachedSeries() {
        // Clearing the cache and both flags makes each test fetch the series again; one left set
        // would let a screen reuse another test's episodes.
        EpisodeCache.episodes = null; AppFlags.isSeriesLoaded = false; AppFlags.loadedSeriesId = ""
    }

    /** Taps [name] in the home row of recently added series and waits for its seasons. */
    private fun DashboardActivity.openSeries(name: String): SeriesDetailActivity {
        tapRow(R.id.recyclerViewRecentSeries, name)
        return follow<SeriesDetailActivity>("series detail").also { s -> waitFor("seasons") { s.seasonNumberList.isNotEmpty() } }
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Episode titles come from the adapter's list, not the views, so rows not laid out on screen
     * also count.
     */
    private fun SeriesDetailActivity.episodes() = (findViewById<RecyclerView>(R.id.recyclerView).adapter as EpisodeAdapter).episodes.map { it.title }

    /** Metadata, covers (each one can be shown), seasons from get_series_info (kept in EpisodeCache), season 1 first, the picker switches to season 2 and its episode. */
    @Test
    fun metadataSeasonsAndPicker() {
        val s = loginAndImport().openSeries("Coastline")
        assertEquals(listOf("Coastline", "Rui Costa", "2020-01-10", "Drama", "Ana Reis", "A fishing town keeps its secrets."),
            listOf(R.id.tv_series_name, R.id.tv_director, R.id.tv_release_date, R.id.tv_genre, R.id.tv_cast, R.id.tv_description).map { s.text(it) })
        assertEquals(4.1f, s.findViewById<RatingBar>(R.id.ratingBar).rating, 0.01f)
        // No trailer row is shown for this series.
        assertEquals(View.GONE, s.findViewById<View>(R.id.ll_watch_tailler).visibility)
        val pager = s.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(2, pager.adapter!!.count)
        // Paging forward then back checks that each of the two covers can be shown.
        pager.currentItem = 1; pager.currentItem = 0
        assertEquals(0, pager.currentItem)
        assertEquals(listOf(1, 2), s.seasonNumberList)
        // The cache holds every episode of the series, 2 from season 1 and 1 from season 2, not
        // only the season on screen.
        assertEquals(3, EpisodeCache.episodes!!.size)
        // The current episode name begins with a space before the S01E01 code.
        assertEquals(listOf("Season 1", " S01E01"), listOf(s.text(R.id.tv_season_title), s.text(R.id.tvCurrentEpisodeName)))
        assertEquals(listOf("Coastline S01E01", "Coastline S01E02"), s.episodes())
        s.click(R.id.iv_down)
        tap(dialog.window!!.decorView, "Season 2")
        // Picking a season closes the dialog and replaces the title, the current episode and the
        // list.
        assertFalse(dialog.isShowing)
        assertEquals(listOf("Season 2", " S02E01"), listOf(s.text(R.id.tv_season_title), s.text(R.id.tvCurrentEpisodeName)))
        assertEquals(listOf("Coastline S02E01"), s.episodes())
    }

    /** Play and a tap on an episode open the player on that episode; favourite, playlist dialog, no-trailer toast. */
    @Test
    fun playFavouritePlaylistTrailer() {
        val s = loginAndImport().openSeries("Coastline")
        s.click(R.id.ll_play)
        val play = nextStarted()!!
        assertEquals(PlayerActivity::class.java.name to "201", started(play) to play.model().seriesId)
        // The episode to play travels in the static PlayerActivity.episode, not in the intent,
        // while the intent carries the type and the series model.
        assertEquals("series" to "Coastline S01E01", play.getStringExtra("type") to PlayerActivity.episode!!.title)
        tap(s.findViewById(R.id.recyclerView), "Coastline S01E02")
        assertEquals(PlayerActivity::class.java.name to "Coastline S01E02", started(nextStarted()) to PlayerActivity.episode!!.title)
        s.click(R.id.ll_heart_favourite)
        waitFor("favourite") { s.isFavourite }
        assertEquals(s.getString(R.string.add_to_fav) to s.getString(R.string.favourite_remove), toast() to s.text(R.id.tv_favourite))
        // Beyond the label and toast, the series row is stored under the favourite category in the
        // stream database.
        assertTrue(s.viewModel.streamRepository.streamDatabase.contains(s.streamData, "favourite"))
        s.click(R.id.ll_add_playlist)
        assertTrue(dialog.isShowing && dialog.findViewById<RecyclerView>(R.id.playlist_recyclerView) != null)
        s.click(R.id.ll_watch_tailler)
        // The series screen shows the no_trailer toast, a different string from the movie screen's
        // no_trailer_error.
        assertEquals(s.getString(R.string.no_trailer), toast())
    }

    /** Season rules: a single season locks the picker; a watched season the panel no longer has falls back to the lowest one. */
    @Test
    fun seasonSelectionRules() {
        val d = loginAndImport()
        val w = d.openSeries("Ward Nine")
        assertEquals(View.INVISIBLE, w.findViewById<View>(R.id.iv_down).visibility)
        // With a single season the arrow is invisible and the title row takes no clicks, so no
        // picker can open.
        assertFalse(w.findViewById<View>(R.id.ll_season_title).isClickable)
        val repo = w.viewModel.streamRepository
        // A recent watch naming season 5 is stored for a series the panel gives only seasons 1 and
        // 2, so the screen opened next must fall back.
        runBlocking { repo.addRecentWatch(repo.getStreams("series", "-1", null).first { it.name == "Coastline" }.apply { episodeId = 9; seasonNumber = 5 }) }
        val s = d.openSeries("Coastline")
        // The lowest season and its first episode are picked in place of the missing one.
        assertEquals(1 to "Coastline S01E01", s.selectedSeasonNumber to s.selectedEpisode!!.title)
    }
}
