/*
 * Plays movies, episodes and live channels from the dashboard and checks the stream URLs, the
 * saved watch positions, the continue-watching rows, live EPG text and channel switching, and
 * handing off to an external player. A player is opened from the intent the dashboard or a detail
 * screen started, and exit drives it to destroyed, which is when positions and recent channels are
 * written. Each save is then checked through the repository taken from the dashboard's home view
 * model, by polling with waitFor because the writes land asynchronously. Preferences such as
 * live_format, external_epg and resumeEnable are committed before the player or URL builder that
 * reads them is used.
 */
package jobs

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.ListView
import android.widget.TextView
import app.prefs.AppPrefs
import app.ui.PlayerUtils
import com.velbevel.devplayer.activities.PlayExternalPlayerActivity
import com.velbevel.devplayer.activities.PlayerSelectionActivity
import com.velbevel.devplayer.activities.SeriesDetailActivity
import com.velbevel.devplayer.activities.ShowExternalPlayerListActivity
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.player.PlayerActivity
import com.velbevel.devplayer.player.StreamLivePlayerActivity
import com.velbevel.devplayer.player.VideoActivity
import com.xplay.p2plustv.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PlayerTest : DashDriver() {
    /**
     * The URL is read from Robolectric's shadow video view, so it is whatever the player handed to
     * the view, not what an intent carried.
     */
    private val VideoActivity.url get() = shadowOf(videoView).videoURIString
    private val VideoActivity.position get() = videoView.currentPosition

    /** Leaves the player at [at] ms the way the user does: back, then the screen goes away. */
    private fun exit(p: VideoActivity, at: Int) {
        // Seeking first means the position at teardown is [at]; then the controller is run through
        // pause, stop and destroy so every save made on the way out takes place.
        p.videoView.seekTo(at); p.finish(); controllers[p]!!.pause().stop().destroy()
    }

    /** Movie and episode play the account's URLs, their exit saves the position and the continue-watching rows
     *  (shown when the dashboard comes back), and playing again resumes there; the series reopens on the watched episode. */
    @Test
    fun playSaveAndResume() {
        val d = loginAndImport()
        val repo = home(d).viewModel.repository
        d.tapRow(R.id.recyclerViewRecentMovie, "Night Convoy")
        val movie = nextStarted()!!
        val p = open<PlayerActivity>(movie)
        // A movie never watched starts at 0, and its URL uses the movie path with the stream id
        // and the container extension.
        assertEquals("${panel.url}/movie/demo/demo/102.mkv" to 0, p.url to p.position)
        exit(p, 42000)
        waitFor("movie saved") { runBlocking { repo.isRecentWatchAdded("102", "movie") } }
        // Pausing and resuming the dashboard is what makes it reload its continue-watching rows;
        // the waitFor after it polls until the row appears.
        controllers[d]!!.pause().resume()
        waitFor("continue watching") { d.names(R.id.recyclerViewRecentWatchMovie) == listOf("Night Convoy") }
        // The same intent opened again starts at the 42000 ms saved on exit.
        assertEquals(42000, open<PlayerActivity>(movie).position)

        d.tapRow(R.id.recyclerViewRecentSeries, "Coastline")
        val s = follow<SeriesDetailActivity>("series detail")
        waitFor("seasons") { s.seasonNumberList.size == 2 }
        s.click(R.id.iv_down)
        // The season dialog is searched by its text, and picking Season 2 fills the episode list
        // below it before the tap on its only episode.
        tap(dialog.window!!.decorView, "Season 2")
        tap(s.findViewById(R.id.recyclerView), "Coastline S02E01")
        val e = open<PlayerActivity>(nextStarted()!!)
        assertEquals("${panel.url}/series/demo/demo/2021.mkv", e.url)
        exit(e, 7000)
        waitFor("series saved") { runBlocking { repo.isRecentWatchAdded("201", "series") } }
        controllers[d]!!.pause().resume()
        waitFor("continue watching series") { d.names(R.id.recyclerViewRecentWatchSeries) == listOf("Coastline") }
        d.tapRow(R.id.recyclerViewRecentSeries, "Coastline")
        val again = follow<SeriesDetailActivity>("series again")
        waitFor("seasons") { again.seasonNumberList.isNotEmpty() }
        // On reopening, the series starts on the season and episode saved from the last exit, not
        // on season 1; the episode label begins with a space.
        assertEquals(2 to " S02E01", again.selectedSeasonNumber to again.findViewById<TextView>(R.id.tvCurrentEpisodeName).text.toString())
        again.click(R.id.ll_play)
        // Play on the reopened series resumes the episode at the 7000 ms it was left at.
        assertEquals(7000, open<PlayerActivity>(nextStarted()!!).position)
    }

    /**
     * The channel picker is the first ListView under the dialog's window, found by walking its
     * view tree.
     */
    private fun picker() = views(dialog.window!!.decorView).first { it is ListView } as ListView
    /**
     * Both labels are read in order now then next; callers use endsWith because the program title
     * comes after other text in the label.
     */
    private fun StreamLivePlayerActivity.epg() = listOf(R.id.tv_current_program, R.id.tv_next_program).map { findViewById<TextView>(it).text.toString() }

    /** A live channel plays with EPG now/next and its category's channel list; a pick switches a second later
     *  and drops one made within that second (the channel left is saved as recent); its first row lists the favourite
     *  channels; the exit saves the channel. */
    @Test
    fun liveEpgAndChannelSwitch() {
        val d = loginAndImport()
        val repo = home(d).viewModel.repository
        d.click(R.id.ll_live); idle()
        d.tapRow(R.id.recyclerView, "Stub News 24")
        val l = open<StreamLivePlayerActivity>(nextStarted()!!)
        assertEquals("${panel.url}/live/demo/demo/301.ts", l.url)
        waitFor("epg") { l.epg()[0].endsWith("News Hour") }
        assertTrue(l.epg()[1].endsWith("Business Today"))
        // Two channels in the stream's category are loaded before the picker is used, so picker
        // positions 1 and 2 are those channels.
        waitFor("channels") { l.streamList.size == 2 }
        l.videoView.performClick()
        // Two picks 500 ms apart are made here; 600 ms after the second the stream is still 301.
        picker().performItemClick(null, 2, 0)
        idle(500)
        l.videoView.performClick()
        picker().performItemClick(null, 1, 0)
        idle(600)
        assertTrue(l.url.endsWith("/301.ts"))
        l.videoView.performClick()
        // This pick has not switched the stream 900 ms later but has by 1100 ms, so the switch
        // fires in that window after a pick.
        picker().performItemClick(null, 2, 0)
        idle(900)
        assertTrue(l.url.endsWith("/301.ts"))
        idle(200)
        assertEquals("${panel.url}/live/demo/demo/302.ts", l.url)
        // The channel switched to has no EPG, so the now label ends with the no-program text.
        assertTrue(l.epg()[0].endsWith(l.getString(R.string.no_program_found)))
        // Leaving a channel by switching stores it as recent at once, before the player exits.
        waitFor("left channel saved") { runBlocking { repo.getRecentWatch("live") }.map { it.name } == listOf("Stub News 24") }
        // The first stream of live category 6 is saved under the favourite category, so the
        // picker's favourites row has something to list.
        runBlocking { repo.saveStreams(arrayListOf(repo.getStreams("live", "6", null)[0]), "favourite", true) }
        l.videoView.performClick()
        // Position 0 of the picker is the favourites row; after the tap the list holds two entries
        // with the favourite channel second.
        picker().performItemClick(null, 0, 0)
        waitFor("favourite channels") { picker().adapter.count == 2 && picker().adapter.getItem(1) == "Stub Sport 1" }
        exit(l, 0)
        // Recent channels are listed newest first: the one left at exit, then the one left by
        // switching.
        waitFor("exit saved") { runBlocking { repo.getRecentWatch("live") }.map { it.name } == listOf("Stub World", "Stub News 24") }
    }

    /** EPG rule: with the panel's own EPG chosen, now/next come from get_short_epg (base64 titles). */
    @Test
    fun internalEpgFromPanel() {
        val d = loginAndImport()
        // With external_epg off the player asks the panel for get_short_epg instead; the same
        // titles appear, decoded from base64.
        AppPrefs.editor!!.putBoolean("external_epg", false).commit()
        d.click(R.id.ll_live); idle()
        d.tapRow(R.id.recyclerView, "Stub News 24")
        val l = open<StreamLivePlayerActivity>(nextStarted()!!)
        waitFor("epg") { l.epg()[0].endsWith("News Hour") }
        assertTrue(l.epg()[1].endsWith("Business Today"))
    }

    /** The external-player screen lists the installed video apps and adds the picked one; the selection screen
     *  in the More list saves it as the live player, which live channels then open in. */
    @Test
    fun externalPlayers() {
        val vlc = ResolveInfo().apply { activityInfo = ActivityInfo().apply {
            packageName = "org.videolan.vlc"; name = "Vlc"; nonLocalizedLabel = "VLC"; applicationInfo = ApplicationInfo().apply { packageName = "org.videolan.vlc" } } }
        // The resolve entry is registered for a view intent on a video URL, which is the kind of
        // intent the list screen's package query has to match.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("http://127.0.0.1/a.mp4"), "video/*"), vlc)
        val d = loginAndImport()
        // The number picks the entry in the More list, so the external-player screen sits at
        // position 4 and the selection screen at 9.
        val e = more<ShowExternalPlayerListActivity>(d, 4)
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), listOf(R.id.recyclerView, R.id.includeNoDataLayout, R.id.include_progress_bar).map { e.findViewById<View>(it).visibility })
        tap(e.findViewById(R.id.recyclerView), "VLC")
        // Picking an app adds it and closes the list screen at once.
        assertTrue(e.isFinishing)
        more<PlayerSelectionActivity>(d, 9); idle()
        // Once the selection screen has been opened, the preferences name the added app as the
        // live player.
        assertEquals("VLC" to "org.videolan.vlc", AppPrefs.livePlayerName to AppPrefs.livePlayerPackageName)
        d.click(R.id.ll_live); idle()
        d.tapRow(R.id.recyclerView, "Stub News 24")
        val play = nextStarted()!!
        assertEquals(PlayExternalPlayerActivity::class.java.name, started(play))
        // The hand-off screen gets the package to launch and the live URL with the default .ts
        // format.
        assertEquals("org.videolan.vlc" to "${panel.url}/live/demo/demo/301.ts", play.getStringExtra("package_name") to play.getStringExtra("url"))
    }

    /** Player stream URL rules: live takes the live_format setting (.ts by default), movies their extension, episodes the series path, an M3U entry its own URL. */
    @Test
    fun streamUrlsByTypeAndFormat() {
        loginAndImport()
        val live = StreamDataModel().apply { streamType = "live"; streamId = "301" }
        // Live URLs are built from the panel URL, the live path, the account's user name and
        // password, the stream id and live_format, with .ts when nothing is stored.
        assertEquals("${panel.url}/live/demo/demo/301.ts", PlayerUtils.getStreamUrl(live))
        AppPrefs.editor!!.putString("live_format", ".m3u8").commit()
        assertEquals("${panel.url}/live/demo/demo/301.m3u8", PlayerUtils.getStreamUrl(live))
        assertEquals("${panel.url}/movie/demo/demo/104.mp4", PlayerUtils.getStreamUrl(StreamDataModel().apply { streamType = "movie"; streamId = "104"; containerExtension = "mp4" }))
        assertEquals("${panel.url}/series/demo/demo/2021.mkv", PlayerUtils.episodeUrl(EpisodeSeasonModel().apply { episodeId = 2021; containerExtension = "mkv" }))
        // apply changes the same live model, and once its url is set that URL comes back as it is,
        // ahead of the type and format rules.
        assertEquals("http://m3u.example/a.ts", PlayerUtils.getStreamUrl(live.apply { url = "http://m3u.example/a.ts" }))
    }

    /** Watch-time rules: a later exit updates the same row; with resume off a film starts at 0 and its position is reset; a film played to its end saves 0. */
    @Test
    fun watchTimeRules() {
        val d = loginAndImport()
        val repo = home(d).viewModel.repository
        val movie = runBlocking { repo.getStreams("movie", "-1", null) }.first { it.name == "Night Convoy" }
        val intent = Intent(app, PlayerActivity::class.java).putExtra("model", movie).putExtra("type", "movie")
        // saved() opens a player, reads the stored time of movie 102, then exits at that same
        // position, so checking the value does not change it; waitFor calls it until the save has
        // landed.
        fun saved() = open<PlayerActivity>(intent).let { p -> p.viewModel.getMovieWatchTime("102").also { exit(p, it.toInt()) } }
        exit(open(intent), 42000)
        // The first exit at 42000 is stored as 42000.
        waitFor("first save") { saved() == 42000L }
        exit(open(intent), 10000)
        waitFor("second save") { saved() == 10000L }
        // Two exits of the same movie leave one recent row, updated in place, not two.
        assertEquals(1, runBlocking { repo.getRecentWatch("movie") }.size)
        AppPrefs.editor!!.putBoolean("resumeEnable", false).commit()
        val fresh = open<PlayerActivity>(intent)
        // With resume off a film starts at 0 even though 10000 is stored, and the stored time is
        // then reset to 0.
        assertEquals(0, fresh.position)
        waitFor("reset") { fresh.viewModel.getMovieWatchTime("102") == 0L }
        AppPrefs.editor!!.putBoolean("resumeEnable", true).commit()
        exit(open(intent), 30000)
        waitFor("third save") { saved() == 30000L }
        val end = open<PlayerActivity>(intent)
        end.videoView.seekTo(5000)
        // Firing the completion listener at 5000 ms counts as playing to the end, so the destroy
        // that follows saves 0, not the position.
        shadowOf(end.videoView).onCompletionListener.onCompletion(null)
        controllers[end]!!.pause().stop().destroy()
        waitFor("finished") { saved() == 0L }
    }
}
