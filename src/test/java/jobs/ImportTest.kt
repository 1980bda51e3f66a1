/*
 * Tests the import chain that fills the stream, category, backdrop and EPG stores, either from the
 * test panel or from an M3U playlist. run points AppConfig's url at a server, opens ImportActivity
 * and returns the next screen. flags reads the seven step flags from AppPrefs in a fixed order, so
 * one list can be compared with allDone. rows runs raw SQL on the stream database and collects the
 * first column, so each query joins everything it checks into one string. streams counts rows per
 * stream_type, giving type plus count.
 */
package jobs

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.prefs.AppConfig
import app.prefs.AppPrefs
import com.velbevel.devplayer.activities.DashboardActivity
import com.velbevel.devplayer.activities.ImportActivity
import com.velbevel.devplayer.activities.ImportEPGActivity
import com.velbevel.devplayer.activities.MultiUserActivity
import com.xplay.p2plustv.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import testing.AppDriver

class ImportTest : AppDriver() {
    /**
     * The url for a panel that cannot be reached: runs against it leave every network step flag
     * unset.
     */
    private val down = "http://127.0.0.1:9"
    private val catalog = listOf("live3", "movie4", "series2")
    /**
     * The movie flags are Booleans and the series, live and backdrop flags are the string 1, in
     * the order flags() reads them.
     */
    private val allDone = listOf(true, true, "1", "1", "1", "1", "1")

    /**
     * use closes the cursor; generateSequence stops at the first null, which is when moveToNext
     * runs out, so a null first column also ends the list there.
     */
    private fun rows(sql: String) = graph.streamDatabaseProvider.get().db().rawQuery(sql, null).use { c ->
        generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
    }

    /**
     * Gives strings such as live3 for three live streams; an empty table gives no groups and an
     * empty list.
     */
    private fun streams() = rows("SELECT stream_type||count(*) FROM table_streams GROUP BY stream_type")

    private fun flags() = listOf("movieCategoryApiStatus", "movieDataApiStatus", "SeriesCatStatus", "SeriesDataStatus",
        "liveCatStatus", "liveDataStatus", "backdropDataStatus").map { AppPrefs.prefs!!.all[it] }

    /** Runs ImportActivity against [url] and gives the screen it opens. */
    private fun run(url: String): String {
        AppConfig.editor!!.putString("url", url).commit()
        open<ImportActivity>(Intent(app, ImportActivity::class.java))
        return started("the screen after import")
    }

    /** After login the chain imports every section and the backdrops, sets each step flag, toasts and opens the EPG import. */
    @Test
    fun xtreamImportChain() {
        login<ImportActivity>("demo", "demo")
        assertEquals(ImportEPGActivity::class.java.name, started())
        assertEquals(app.getString(R.string.movie_series_update_message), toast())
        assertEquals(allDone, flags())
        // The catalog is waited for, not asserted at once.
        waitFor("the saved catalog") { streams() == catalog }
        assertEquals(listOf("movie:Action", "movie:Comedy", "series:Drama", "live:News", "live:Sports"),
            rows("SELECT category_type||':'||category_name FROM table_categories ORDER BY id"))
        assertEquals(listOf("Harbour Run", "Night Convoy", "The Wrong Wedding"), rows("SELECT name FROM table_back_drop ORDER BY name"))
    }

    /** Failing steps leave their flags unset and the chain still ends; the next run fetches them, a third skips them all. */
    @Test
    fun failedStepsRetryAndDoneStepsSkip() {
        tryLogin("demo", "demo")
        started()
        val up = AppConfig.prefs!!.getString("url", null)!!
        assertEquals(ImportEPGActivity::class.java.name, run(down))
        // Against the unreachable url, every fetched step stays false or "0" and nothing is saved,
        // while backdropDataStatus still reads "1".
        assertEquals(listOf(false, false, "0", "0", "0", "0", "1"), flags())
        assertEquals(emptyList<String>(), streams())
        run(up)
        assertEquals(allDone, flags())
        waitFor("the saved catalog") { streams() == catalog }
        // flags stay at allDone even with the url down, since the finished steps are not fetched
        // again.
        run(down)
        assertEquals(allDone, flags())
    }

    private fun addM3u(url: String) {
        // The m3u button on the login screen leads to MultiUserActivity, where the playlist url is
        // entered.
        loginScreen().click(R.id.btn_m3u)
        val add: MultiUserActivity = follow("the playlist screen")
        add.type(R.id.et_m3u_url, url)
        add.click(R.id.btn_add_m3u)
    }

    /** An M3U account's playlist is downloaded and saved as live channels, one category per group-title. */
    @Test
    fun m3uImport() {
        addM3u("${panel.url}/get.php?username=demo&password=demo&type=m3u_plus&output=ts")
        follow<ImportActivity>("the import")
        assertEquals(ImportEPGActivity::class.java.name, started())
        // Each group-title becomes a live category, Action, Comedy and Drama included, and all
        // eleven entries are saved as live streams.
        assertEquals(listOf("live:News", "live:Sports", "live:Action", "live:Comedy", "live:Drama"),
            rows("SELECT category_type||':'||category_name FROM table_categories ORDER BY id"))
        assertEquals(listOf("live11"), streams())
        // Each string is the name, then the epg_channel_id and a bar only when the id is not
        // empty, then category_id and url; Stub Sport 1 has sport1.stub, and Coastline S02E01 has
        // none.
        assertEquals(listOf("Stub Sport 1|sport1.stub|2|${panel.url}/live/demo/demo/303.ts", "Coastline S02E01|5|${panel.url}/series/demo/demo/2021.mkv"),
            rows("SELECT name||'|'||ifnull(nullif(epg_channel_id,'')||'|','')||category_id||'|'||url FROM table_streams " +
                "WHERE name IN ('Stub Sport 1','Coastline S02E01') ORDER BY id"))
    }

    /** A playlist that cannot be downloaded stops the import on its screen with unable_load_file. */
    @Test
    fun m3uDownloadFailure() {
        addM3u("${panel.url}/get.php?username=demo&password=demo&type=m3u_plus&output=ts")
        started()
        // The url is changed after the account is added, so the playlist download in this import
        // fails.
        AppConfig.editor!!.putString("url", down).commit()
        val import: ImportActivity = open(Intent(app, ImportActivity::class.java))
        waitFor("the message") { toast() == app.getString(R.string.unable_load_file) }
        // After the message a further 500 ms must pass with no screen started.
        idle(500)
        assertNull(nextStarted())
        assertEquals(View.GONE, import.findViewById<View>(R.id.tvImportingStreams).visibility)
    }

    /** Refresh series in the More list drops the imported tables, reloads them and toasts refresh_series_successfully. */
    @Test
    fun refreshSeriesReloads() {
        val dashboard = loginAndImport()
        // Every stream is renamed stale, so any stale name left after the refresh would show the
        // tables were not dropped.
        graph.streamDatabaseProvider.get().db().execSQL("UPDATE table_streams SET name='stale'")
        // Position 6 of the More list is the series refresh, with refreshType drop only series.
        more<ImportActivity>(dashboard, 6)
        assertEquals(DashboardActivity::class.java.name, started())
        assertEquals(app.getString(R.string.refresh_series_successfully), toast())
        waitFor("the reloaded catalog") { streams() == catalog }
        assertEquals(emptyList<String>(), rows("SELECT name FROM table_streams WHERE name='stale'"))
    }

    /** The EPG import shows the saving message, stores the panel's guide, sets epg_api_status and opens the dashboard. */
    @Test
    fun epgImport() {
        login<ImportActivity>("demo", "demo")
        val epg: ImportEPGActivity = follow("the EPG import")
        assertEquals(DashboardActivity::class.java.name, started())
        assertEquals("Now EPG Saving \nPlease wait", epg.findViewById<TextView>(R.id.tvImportingStreams).text.toString())
        assertEquals(true, AppPrefs.prefs!!.getBoolean("epg_api_status", false))
        val guide = graph.epgDatabaseProvider.get().getPrograms("news24.stub")
        assertEquals(listOf("Morning Report", "News Hour", "Business Today", "Documentary: The Tide"), guide.map { it.title })
        // The description keeps < and > as plain characters in the stored text.
        assertEquals("Markets <and> money.", guide[2].description)
        // Timestamps are strings of seconds; the second programme starts on a whole hour and lasts
        // exactly 3600 s.
        val (start, stop) = guide[1].startTimestamp!!.toLong() to guide[1].stopTimestamp!!.toLong()
        assertTrue(start % 3600 == 0L && stop - start == 3600L)
    }
}
