/*
 * Drives the long-press menu of stream rows on the dashboard, using the catalog StubPanel serves.
 * It checks what each item does (favourites, playlists, external players, recording, catch-up and
 * deleting continue-watching rows) and which items appear for each tab, list mode and login type.
 * Every test begins with loginAndImport, so the database already holds the imported catalog.
 * menuOf switches tab and leaves a row's menu open for pick or menuTitles. The last test calls the
 * view-model coroutine helpers directly on the databases, without the menu.
 */
package jobs

import android.Manifest
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import adapter.PlaylistAdapter
import app.cache.MovieCache
import app.coroutines.addParentalControlCategory
import app.coroutines.deleteAllFromFavourite
import app.coroutines.deleteParentalControlCategory
import app.coroutines.deletePlaylist
import app.coroutines.deletePlaylistStreamsOfCategory
import app.coroutines.playlistCategoryFilter
import app.prefs.AppPrefs
import app.ui.AppFlags
import com.velbevel.devplayer.activities.CatchUpActivity
import com.velbevel.devplayer.activities.DashboardActivity
import com.velbevel.devplayer.activities.PlayExternalPlayerActivity
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.ExternalPlayerModelClass
import com.xplay.p2plustv.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StreamMenuTest : DashDriver() {
    /**
     * Clicking the tab and idling first loads that tab's rows into R.id.recyclerView before the
     * long press. The menu stays open, so callers may pick from it straight after.
     */
    private fun DashboardActivity.menuOf(tab: Int, name: String): List<String> {
        click(tab); idle()
        tapRow(R.id.recyclerView, name, long = true)
        return menuTitles()
    }

    /**
     * Registers one extra player in the external-player database. Menus then list it by its
     * appName after the built-in items, which is why later expected lists end with that name.
     */
    private fun addPlayer() = graph.externalPlayerDatabaseProvider.get().insert(ExternalPlayerModelClass().apply { appName = "Kodi"; packageName = "org.xbmc.kodi" })

    /** A home row's menu adds a movie to the favourites and the Favourites row's menu removes it, with toasts,
     *  dropping the movie cache; the Favourites row follows each change. */
    @Test
    fun favouriteAndUnfavourite() {
        val d = loginAndImport()
        // A non-null cache value here lets the next assertions prove that adding a favourite
        // clears MovieCache.cached.
        MovieCache.cached = "stale"
        d.tapRow(R.id.recyclerViewRecentMovie, "Night Convoy", long = true)
        pick("Add to favourites")
        assertEquals(d.getString(R.string.add_to_fav), toast())
        assertNull(MovieCache.cached)
        // The favourites row is refreshed asynchronously, so the check polls through waitFor
        // rather than asserting at once.
        waitFor("the card") { d.names(R.id.recyclerViewMoviefav) == listOf("Night Convoy") }
        d.tapRow(R.id.recyclerViewMoviefav, "Night Convoy", long = true)
        pick("Remove from favourites")
        assertEquals(d.getString(R.string.remove_from_fav), toast())
        waitFor("the card gone") { d.names(R.id.recyclerViewMoviefav) == emptyList<String>() }
        // Once removed, the home row's menu offers adding again, so the menu reflects the current
        // favourite state.
        d.tapRow(R.id.recyclerViewRecentMovie, "Night Convoy", long = true)
        assertTrue("Add to favourites" in menuTitles())
    }

    /**
     * Expects a row's menu to be open. It opens the playlist dialog, chooses its new-playlist
     * entry, types the name and presses create. That also adds the current stream, which is why
     * the added_to_playlist toast follows.
     */
    private fun newPlaylist(name: String) {
        pick("Add to playlist")
        tap(dialog.window!!.decorView, "New playlist")
        dialog.findViewById<EditText>(R.id.et_create_playlist).setText(name)
        dialog.findViewById<android.view.View>(R.id.btn_create).performClick()
    }

    /** Create playlists from the menu, add to one (already_added on repeat), remove from one playlist in the playlist
     *  tab after confirming (another playlist keeps the stream). */
    @Test
    fun playlistCreateAddRemove() {
        val d = loginAndImport()
        d.menuOf(R.id.ll_movie, "Night Convoy")
        newPlaylist("Weekend")
        assertEquals(d.getString(R.string.added_to_playlist), toast())
        d.menuOf(R.id.ll_series, "Coastline")
        newPlaylist("Shows")
        // Shows was created from a series row, so the dialog for a movie lists only the movie
        // playlist Weekend.
        d.menuOf(R.id.ll_movie, "Lost Signal")
        pick("Add to playlist")
        val rv = dialog.findViewById<RecyclerView>(R.id.playlist_recyclerView)
        assertEquals(listOf("Weekend"), (rv.adapter as PlaylistAdapter).list.map { it.categoryName })
        tap(rv, "Weekend")
        assertEquals(d.getString(R.string.added_to_playlist), toast())
        // Adding the same stream to the same playlist a second time gives the already_added toast
        // instead of a second entry.
        d.tapRow(R.id.recyclerView, "Lost Signal", long = true)
        pick("Add to playlist")
        tap(dialog.findViewById(R.id.playlist_recyclerView), "Weekend")
        assertEquals(d.getString(R.string.already_added), toast())
        // Night Convoy also goes into a new playlist, Late, so it appears twice in the playlist
        // tab.
        d.tapRow(R.id.recyclerView, "Night Convoy", long = true)
        newPlaylist("Late")
        AppPrefs.editor!!.putBoolean("hideLiveTv", true).commit()
        controllers[d]!!.pause().resume()
        d.click(R.id.ll_playlist)
        // The playlist tab shows one row per playlist entry across the movie and series playlists:
        // Night Convoy twice (Weekend and Late), Coastline and Lost Signal.
        waitFor("playlist list") { d.names(R.id.recyclerView) == listOf("Night Convoy", "Coastline", "Lost Signal", "Night Convoy") }
        d.tapRow(R.id.recyclerView, "Night Convoy", long = true)
        // In playlist mode the menu has no adding item and offers removal instead.
        assertFalse("Add to playlist" in menuTitles())
        pick("Remove from playlist")
        // The removal takes effect only after the confirmation dialog is accepted. Only one Night
        // Convoy entry goes, and the copy in the other playlist stays listed.
        alertButton()
        assertEquals(d.getString(R.string.remove_from_playlist), toast())
        waitFor("list reloaded") { d.names(R.id.recyclerView) == listOf("Coastline", "Lost Signal", "Night Convoy") }
    }

    /** Membership: a favourite belongs to one profile and one stream (series by series id); a stream may be in several playlists. */
    @Test
    fun membershipRules() {
        val d = loginAndImport()
        d.menuOf(R.id.ll_series, "Coastline")
        pick("Add to favourites")
        // Favouriting Coastline leaves Ward Nine unmarked, so a favourite applies to the one
        // series only.
        assertTrue("Add to favourites" in d.menuOf(R.id.ll_series, "Ward Nine"))
        assertTrue("Remove from favourites" in d.menuOf(R.id.ll_series, "Coastline"))
        // Switching userId to another profile makes Coastline addable again, because favourites
        // are kept per userId.
        AppPrefs.editor!!.putString("userId", "2").commit()
        assertTrue("Add to favourites" in d.menuOf(R.id.ll_series, "Coastline"))
        // Night Convoy is put into playlists A and B. Adding it to B once more is refused, so a
        // stream may be in several playlists but only once in each.
        d.menuOf(R.id.ll_movie, "Night Convoy")
        newPlaylist("A")
        d.menuOf(R.id.ll_movie, "Night Convoy")
        newPlaylist("B")
        d.menuOf(R.id.ll_movie, "Night Convoy")
        pick("Add to playlist")
        tap(dialog.findViewById(R.id.playlist_recyclerView), "B")
        assertEquals(d.getString(R.string.already_added), toast())
    }

    /** VLC, MX and an added player get the stream URL; nothing starts while isActive is false. */
    @Test
    fun externalPlayers() {
        val d = loginAndImport()
        addPlayer()
        // The URL every player should receive. It is built like StubPanel's movie links: panel
        // base, movie path, the demo credentials, the stream id and its container extension.
        val url = "${panel.url}/movie/demo/demo/102.mkv"
        d.menuOf(R.id.ll_movie, "Night Convoy")
        pick("Play with VLC")
        // A built-in player item starts an intent aimed at that player's package, with the stream
        // URL as its data.
        nextStarted()!!.let { assertEquals("org.videolan.vlc" to url, it.`package` to it.dataString) }
        d.tapRow(R.id.recyclerView, "Night Convoy", long = true)
        pick("Play with MX Player")
        assertEquals("com.mxtech.videoplayer.ad", nextStarted()!!.`package`)
        d.tapRow(R.id.recyclerView, "Night Convoy", long = true)
        pick("Kodi")
        // The added player is not started directly. PlayExternalPlayerActivity opens with the URL,
        // the player's name and its package as extras.
        val i = nextStarted()!!
        assertEquals(PlayExternalPlayerActivity::class.java.name, started(i))
        assertEquals(listOf(url, "Kodi", "org.xbmc.kodi"), listOf("url", "app_name", "package_name").map { i.getStringExtra(it) })
        // With isActive false, neither a built-in item nor the added player's item starts any
        // activity, so nextStarted stays null.
        AppPrefs.editor!!.putBoolean("isActive", false).commit()
        d.tapRow(R.id.recyclerView, "Night Convoy", long = true)
        pick("Play with VLC")
        d.tapRow(R.id.recyclerView, "Night Convoy", long = true)
        pick("Kodi")
        assertNull(nextStarted())
    }

    /** Record a live channel (refused while one is processing), catch-up, delete a continue-watching row; no cast item without a session. */
    @Test
    fun recordCatchUpAndDeleteRecent() {
        val d = loginAndImport()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Without a cast session the live row's menu has no cast item. That still-open menu is
        // then used for catch-up.
        assertFalse("Play with cast" in d.menuOf(R.id.ll_live, "Stub News 24"))
        pick("Catch up")
        // Catch-up opens CatchUpActivity with the channel's stream_id passed as an extra.
        nextStarted()!!.let { assertEquals(CatchUpActivity::class.java.name to "301", started(it) to it.getStringExtra("stream_id")) }
        // A stored recording_current_status of processing makes Record refuse with a toast.
        // Clearing the status lets the next Record start.
        AppPrefs.editor!!.putString("recording_current_status", "processing").commit()
        d.tapRow(R.id.recyclerView, "Stub News 24", long = true)
        pick("Record")
        assertEquals("Recording is already in progress", toast())
        AppPrefs.editor!!.putString("recording_current_status", "").commit()
        d.tapRow(R.id.recyclerView, "Stub News 24", long = true)
        pick("Record")
        assertEquals("Recording started", toast())
        // A continue-watching entry is added straight through the repository from the first
        // imported movie. Switching to the movie tab and back to home makes the home rows show it.
        val vm = home(d.also { it.click(R.id.ll_home) }).viewModel
        runBlocking { vm.repository.addRecentWatch(vm.repository.getStreams("movie", "-1", null)[0]) }
        d.click(R.id.ll_movie); d.click(R.id.ll_home)
        d.tapRow(R.id.recyclerViewRecentWatchMovie, "Harbour Run", long = true)
        pick("Delete")
        alertButton()
        // names may be null while the row's list is missing, so only a present, empty list
        // satisfies the wait.
        waitFor("row emptied") { d.names(R.id.recyclerViewRecentWatchMovie)?.isEmpty() == true }
    }

    /** The menu's items follow the list mode and the stream type. */
    @Test
    fun menuItemsFollowModeAndType() {
        val d = loginAndImport()
        addPlayer()
        // These items head every movie and series row's menu. Live rows add Record, channels with
        // catch-up add Catch up, and the added player's item comes last.
        val base = listOf("Add to playlist", "Add to favourites", "Play with VLC", "Play with MX Player")
        assertEquals(base + "Kodi", d.menuOf(R.id.ll_movie, "Night Convoy"))
        pick("Add to favourites")
        // Series rows show only the base items, so the added player is offered for movies and live
        // channels but not for series.
        assertEquals(base, d.menuOf(R.id.ll_series, "Coastline"))
        assertEquals(base + "Record" + "Kodi", d.menuOf(R.id.ll_live, "Stub World"))
        assertEquals(base + "Record" + "Catch up" + "Kodi", d.menuOf(R.id.ll_live, "Stub News 24"))
        d.click(R.id.ll_home)
        d.tapRow(R.id.recyclerViewMoviefav, "Night Convoy", long = true)
        // In the favourites row the favourite item turns into Remove from favourites, with the
        // order kept.
        assertEquals(listOf("Add to playlist", "Remove from favourites", "Play with VLC", "Play with MX Player", "Kodi"), menuTitles())
        // With AppFlags.playlistEnabled false the first item, Add to playlist, is dropped.
        AppFlags.playlistEnabled = false
        assertEquals(base.drop(1) + "Kodi", d.menuOf(R.id.ll_movie, "Lost Signal"))
        // After login_type is switched to the m3u kind, series rows show the same shortened list.
        AppPrefs.editor!!.putString("login_type", "xtream code m3u").commit()
        assertEquals(base.drop(1) + "Kodi", d.menuOf(R.id.ll_series, "Ward Nine"))
    }

    /** StreamCatViewModel's calls lock/unlock a category, filter, delete playlists and favourites. */
    @Test
    fun streamCatViewModelCalls() {
        val d = loginAndImport()
        val h = home(d)
        val vm = h.viewModel
        val db = h.streamDataBase
        val movies = runBlocking { vm.repository.getStreams("movie", "-1", null) }
        // Builds a movie-type category, used here as a playlist.
        fun playlist(id: String, name: String) = CategoryModel().apply { categoryId = id; categoryName = name; categoryType = "movie" }
        // Two playlists are written straight to the database: 10 holding two movies and 11 empty.
        // All movies are also stored as favourites.
        db.insertCategories(arrayListOf(playlist("10", "Weekend"), playlist("11", "Empty")), "playlist_category", true)
        movies[0].playlistCategoryId = "10"; movies[3].playlistCategoryId = "10"
        db.insertStreams(arrayListOf(movies[0], movies[3]), "playlist")
        db.insertStreams(movies, "favourite")
        runBlocking {
            // Locking category 2 for movies through the view model shows up in the
            // parental-control database, and deleting the lock clears it.
            addParentalControlCategory(vm, CategoryModel().apply { categoryId = "2"; categoryType = "movie" }, true)
            assertTrue(h.parentalControlDataBase.isCategoryLocked("movie", "2", false))
            deleteParentalControlCategory(vm, "2")
            assertFalse(h.parentalControlDataBase.isCategoryLocked("movie", "2", false))
            // The filter keeps only playlists that hold streams, so Empty is left out of
            // playlistCategories.
            playlistCategoryFilter(vm)
            assertEquals(listOf("Weekend"), vm.playlistCategories.value!!.map { it.categoryName })
            // Removes from the playlists the entries whose stream is in category 2, leaving
            // Harbour Run in playlist 10.
            deletePlaylistStreamsOfCategory(vm, "2")
            assertEquals(listOf("Harbour Run"), db.getStreams("playlist", "10", null).map { it.name })
            // Deleting playlist 10 removes its category and its remaining streams, while Empty
            // stays.
            deletePlaylist(vm, "10")
            assertEquals(listOf("Empty"), db.getCategories("playlist_category", "movie").map { it.categoryName })
            assertTrue(db.getStreams("playlist", null, null).isEmpty())
            // A null category with the current userId clears every favourite. Its toast is checked
            // after the blocking run ends.
            deleteAllFromFavourite(vm, null, AppPrefs.userId())
        }
        assertEquals(d.getString(R.string.delete_successfully), toast())
        assertTrue(db.getStreams("favourite", null, null).isEmpty())
    }
}
