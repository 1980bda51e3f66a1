/*
 * Stores programme-guide listings in one table. The table is replaced as a whole on each load and
 * read back per channel in start order.
 */
package app.database

import android.content.ContentValues
import android.content.Context
import com.velbevel.devplayer.models.EpgListing

/** The programme guide loaded from XMLTV; start and stop are epoch seconds. */
class EpgDatabase(context: Context) : BaseDatabase(
    context, "epg.db", mapOf(
        "table_epg" to "id INTEGER PRIMARY KEY,channel_id TEXT,start TEXT,stop TEXT,title TEXT,description TEXT"
    )
) {
    fun replaceAll(list: List<EpgListing>) {
        val db = db()
        // The delete and all the inserts share one transaction. If the load fails partway, the
        // earlier guide stays in place instead of leaving an empty or partial table.
        db.beginTransaction()
        try {
            db.delete("table_epg", null, null)
            for (item in list) db.insert("table_epg", null, ContentValues().apply {
                put("channel_id", item.channelId)
                put("start", item.startTimestamp)
                put("stop", item.stopTimestamp)
                put("title", item.title)
                put("description", item.description)
            })
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * start is stored as TEXT, so the CAST makes the order numeric. For example, 999 then sorts
     * before 1000, which text order would reverse.
     */
    fun getPrograms(channelId: String): ArrayList<EpgListing> =
        db().query("table_epg", null, "channel_id=?", arrayOf(channelId), null, null, "CAST(start AS INTEGER)").use { c ->
            ArrayList<EpgListing>().also {
                while (c.moveToNext()) it.add(EpgListing().apply {
                    // channelId is taken from the argument, not the row, because the where clause
                    // already fixes it.
                    this.channelId = channelId
                    startTimestamp = c.getString(c.getColumnIndexOrThrow("start"))
                    stopTimestamp = c.getString(c.getColumnIndexOrThrow("stop"))
                    title = c.getString(c.getColumnIndexOrThrow("title"))
                    description = c.getString(c.getColumnIndexOrThrow("description"))
                })
            }
        }
}
