/*
 * Drives the movie detail screen from a logged-in start and checks what it shows and does once
 * get_vod_info has answered. Every test reaches the screen through openMovie, which runs the whole
 * login, import and Movies-list path, so each one starts from a freshly filled screen. The tests
 * then read the screen's views, its view model, the toasts, the dialogs and the activities it
 * starts. The account-active flag and the panel URL are written to preferences part-way through a
 * test, because the screen reads them at the moment of a click or a fresh load.
 */
package jobs

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.prefs.AppConfig
import app.prefs.AppPrefs
import com.velbevel.devplayer.activities.MovieDetailActivity
import com.velbevel.devplayer.activities.SeriesDetailActivity
import com.velbevel.devplayer.activities.YouTubePlayerActivity
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.player.PlayerActivity
import com.xplay.p2plustv.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class MovieDetailTest : DashDriver() {
    /** From the program's start: the Movies list, a tap on [name], and its detail screen once get_vod_info has answered. */
    private fun openMovie(name: String): MovieDetailActivity {
        val d = loginAndImport()
        d.click(R.id.ll_movie); idle()
        d.tapRow(R.id.recyclerView, name)
        // The wait is on streamData being set at all, not on a given value, so the same helper
        // also serves a movie with no info or a panel that does not answer.
        return follow<MovieDetailActivity>("movie detail").also { m -> waitFor("vod info") { m.viewModel.streamData.isInitialized } }
    }

    /**
     * These three helpers read a view by id only, so callers pass the ids of the screen under
     * test; text() turns a view's CharSequence into a String so it compares equal to plain
     * literals.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun Activity.rating() = findViewById<RatingBar>(R.id.ratingBar).rating

    /** get_vod_info fills the rows (rating halved), backdrops lead the pager, the related row leaves the movie out. */
    @Test
    fun detailsFromVodInfo() {
        val m = openMovie("Harbour Run")
        assertEquals(
            listOf("Harbour Run", "Rui Costa", "01:42:00", "2021-05-14", "Action, Thriller", "Ana Reis, Tom Hale",
                "A dock worker races the tide to stop a smuggling ring."),
            listOf(R.id.tv_movie_name, R.id.tv_director, R.id.tv_duration, R.id.tv_release_date, R.id.tv_genre, R.id.tv_cast,
                R.id.tv_description).map { m.text(it) })
        // The bar holds half the panel value, by the rule checked in ratingAndViewMoreRules, so
        // 3.8 stands for a panel rating of 7.6.
        assertEquals(3.8f, m.rating(), 0.01f)
        // Only the file name without its folder or extension is compared, so the order is checked
        // apart from the host: the two numbered backdrops first, then the other two images.
        assertEquals(listOf("101-1", "101-2", "101b", "101"), m.imageUrls.map { it.substringAfterLast('/').substringBefore('.') })
        assertEquals(4, m.findViewById<ViewPager>(R.id.viewPager).adapter!!.count)
        assertEquals(listOf("Night Convoy", "Lost Signal"), m.names(R.id.recyclerView))
        assertTrue(m.shown(R.id.ll_watch_tailler))
    }

    /** Play (only while the account is active), playlist, favourite on and off, info panel, trailer screen. */
    @Test
    fun playPlaylistFavouriteInfoTrailer() {
        val m = openMovie("Harbour Run")
        // The flag is committed before the click, because the screen reads it when play is
        // pressed; with it off, no activity may start.
        AppPrefs.editor!!.putBoolean("isActive", false).commit()
        m.click(R.id.ll_play)
        assertNull(nextStarted())
        AppPrefs.editor!!.putBoolean("isActive", true).commit()
        m.click(R.id.iv_play)
        val play = nextStarted()!!
        assertEquals(PlayerActivity::class.java.name, started(play))
        // Both the stream id and the category id travel in the player intent, the first inside the
        // serialized model and the second as a plain extra.
        assertEquals("101" to "1", play.model().streamId to play.getStringExtra("category_id"))
        m.click(R.id.ll_add_playlist)
        assertTrue(dialog.isShowing && dialog.findViewById<RecyclerView>(R.id.playlist_recyclerView) != null)
        m.click(R.id.ll_heart_favourite)
        waitFor("favourite") { m.isFavourite }
        // After the first tap the toast reports the add and the label turns into the remove text;
        // the second tap below reverses both.
        assertEquals(m.getString(R.string.add_to_fav) to m.getString(R.string.favourite_remove), toast() to m.text(R.id.tv_favourite))
        m.click(R.id.ll_heart_favourite)
        waitFor("unfavourite") { !m.isFavourite }
        assertEquals(m.getString(R.string.remove_from_fav), toast())
        m.click(R.id.ll_info)
        // The info button alone leaves the detail panel hidden; only the tap on the movie name row
        // opens it.
        assertFalse(m.shown(R.id.ll_detail))
        m.click(R.id.rl_movie_name)
        assertTrue(m.shown(R.id.ll_detail))
        m.click(R.id.ll_watch_tailler)
        val y = open<YouTubePlayerActivity>(nextStarted()!!)
        // The trailer screen's first content child is taken to be its web view, and the URL it
        // last loaded is the embed page for the trailer id.
        assertEquals("https://www.youtube.com/embed/dQw4w9WgXcQ", shadowOf(y.findViewById<View>(android.R.id.content).let { (it as android.view.ViewGroup).getChildAt(0) as WebView }).lastLoadedUrl)
    }

    /** Confirm → permission request 101; denied → grant dialog → app settings; back with it granted → a download named after the movie. */
    @Test
    fun downloadThroughPermission() {
        val m = openMovie("Harbour Run")
        m.click(R.id.ll_download)
        // The message is matched word for word, including the two spaces after the movie name.
        assertEquals("Do you want to download Harbour Run  movie", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        alertButton()
        val asked = shadowOf(m).lastRequestedPermission
        assertEquals(101, asked.requestCode)
        // Two denied results are passed because the request asked for two permissions; the denial
        // makes the screen show its grant dialog, whose button leads to the app settings page.
        m.onRequestPermissionsResult(101, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        alertButton()
        val settings = shadowOf(m).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS to 101, settings.intent.action to settings.requestCode)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // The settings page comes back with RESULT_CANCELED, yet a download is still queued, so
        // what matters is that both permissions are granted by then, whatever the result code.
        shadowOf(m).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        val request = shadowOf(shadowOf(m.getSystemService(DownloadManager::class.java)).getRequest(0))
        assertEquals("${panel.url}/movie/demo/demo/101.mp4", request.uri.toString())
        // The saved file takes the movie's name plus the stream's extension, while the request URI
        // uses the stream id.
        assertEquals("Harbour Run.mp4", request.destination.lastPathSegment)
    }

    /** A movie without info hides every row and its trailer; a panel that does not answer shows "no detail". */
    @Test
    fun noInfoAndNoAnswer() {
        val m = openMovie("Lost Signal")
        // tv_no_Detail_found is in this list too: a movie that only lacks info hides the rows but
        // does not show the "no detail" text, which is kept for a panel that does not answer.
        for (id in listOf(R.id.ll_director, R.id.ll_duration, R.id.ll_rating, R.id.ll_release_date, R.id.ll_genre, R.id.ll_cast,
                R.id.ll_description, R.id.ll_watch_tailler, R.id.tv_no_Detail_found)) assertFalse(m.shown(id))
        assertEquals(0, m.findViewById<ViewPager>(R.id.viewPager).adapter!!.count)
        m.click(R.id.ll_watch_tailler)
        assertEquals(m.getString(R.string.no_trailer_error), toast())
        AppConfig.editor!!.putString("url", "http://127.0.0.1:9").commit()
        // Copying the first screen's intent opens a second screen for the same movie, which loads
        // again against the panel URL just pointed at an address that does not answer.
        val down = open<MovieDetailActivity>(Intent(m.intent))
        waitFor("no answer") { down.viewModel.streamData.isInitialized }
        assertTrue(down.shown(R.id.tv_no_Detail_found) && !down.shown(R.id.ll_inner_detail))
    }

    /** Text rules of both detail screens: a decimal comma counts as a dot and the rating is halved; a long text is cut with a
     *  "view more" that shows it all (movie at 160, series at 150 chars); a movie with only a plot shows the plot. */
    @Test
    fun ratingAndViewMoreRules() {
        val m = openMovie("Lost Signal")
        // Forty copies of "word " make 200 characters, longer than both the 160 and the 150
        // character limits.
        val long = "word ".repeat(40)
        m.viewModel.streamData.value = StreamDataModel().apply { rating = "8,4"; description = long }
        assertEquals(4.2f, m.rating(), 0.01f)
        val tv = m.findViewById<TextView>(R.id.tv_description)
        // The shown text is the first 160 characters plus "...view more"; the three dots fill
        // positions 160 to 162, so "view more" runs from 163 to 172, the range searched for the
        // one clickable span.
        assertEquals(long.take(160) + "...view more", tv.text.toString())
        (tv.text as Spanned).getSpans(163, 172, ClickableSpan::class.java).single().onClick(tv)
        assertEquals(long, tv.text.toString())
        // A model with only a plot replaces the description, since the screen reacts to every new
        // value of streamData.
        m.viewModel.streamData.value = StreamDataModel().apply { plot = "Only a plot." }
        assertEquals("Only a plot.", tv.text.toString())
        // The series screen is opened straight from an intent carrying the model, with no
        // dashboard in between, so only its text and rating rules run here.
        val s = open<SeriesDetailActivity>(Intent(app, SeriesDetailActivity::class.java)
            .putExtra("model", StreamDataModel().apply { seriesId = "202"; rating = "6,8"; plot = long }))
        // "6,8" reads as 6.8 and is halved to 3.4, as "8,4" became 4.2 on the movie screen.
        assertEquals(3.4f, s.rating(), 0.01f)
        assertEquals(long.take(150) + "...view more", s.text(R.id.tv_description))
    }
}
