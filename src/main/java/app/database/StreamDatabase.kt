/*
 * Stores imported catalogue data and per-profile lists in one SQLite file, with table() picking
 * the table from a list type. contains and exists build a key from the series or stream id plus
 * the stream type, owner and playlist wherever the table has those columns. insertStreams and
 * insertCategories use these checks to skip duplicates inside one logged transaction. All reads
 * are ordered by id, and profile scoping reads AppPrefs.userId() at the time of each call.
 */
package app.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.auth.ErrorLogger
import app.prefs.AppPrefs
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel

/**
 * Used by both the imported and the playlist category tables, with userid holding the owning
 * profile.
 */
private const val CATEGORY_TABLE =
    "id INTEGER PRIMARY KEY,userid TEXT,category_id TEXT,category_name TEXT,category_type TEXT"

/**
 * Imported streams and categories (shared by all profiles), and each profile's favourites and
 * playlists. A list type names the table: "favourite", "playlist", "backdrop", or a stream type
 * ("live", "movie", "series") for the imported streams.
 */
class StreamDatabase(context: Context) : BaseDatabase(
    context, "streams.db", mapOf(
        "table_back_drop" to "id INTEGER PRIMARY KEY,$STREAM_COLUMNS",
        "table_streams" to FULL_STREAM_TABLE,
        "table_favorite" to FULL_STREAM_TABLE,
        "table_playlist_stream" to FULL_STREAM_TABLE,
        "table_categories" to CATEGORY_TABLE,
        "table_playlist_categories" to CATEGORY_TABLE
    )
) {
    /**
     * Any type it does not recognise, including "live", "movie" and "series", maps to
     * table_streams.
     */
    fun table(type: String) = when (type) {
        "favourite" -> "table_favorite"
        "playlist" -> "table_playlist_stream"
        "backdrop" -> "table_back_drop"
        else -> "table_streams"
    }

    private fun isUserTable(table: String) = table == "table_favorite" || table == "table_playlist_stream"

    /** Series are keyed by series_id, everything else by stream_id. */
    private fun keyColumn(streamType: String?) = if (streamType == "series") "series_id" else "stream_id"

    fun contains(model: StreamDataModel?, type: String): Boolean {
        val table = table(type)
        // Either the model or the list type can mark a series. A series model checked against
        // "favourite" is keyed by series_id. A live model checked against "live" uses stream_id
        // together with stream_type=live.
        val series = model?.streamType == "series" || type == "series"
        val where = StringBuilder("${keyColumn(if (series) "series" else null)}=?")
        val args = arrayListOf((if (series) model?.seriesId else model?.streamId) ?: "")
        if (table == "table_streams") {
            where.append(" AND stream_type=?"); args.add(type)
        }
        if (isUserTable(table)) {
            where.append(" AND userid=?"); args.add(AppPrefs.userId())
        }
        // Playlist rows are also keyed by playlist category, so the same stream can be in several
        // playlists.
        if (table == "table_playlist_stream") {
            where.append(" AND playlist_category_id=?"); args.add(model?.playlistCategoryId ?: "")
        }
        return exists(table, where.toString(), args.toTypedArray())
    }

    /** Runs [block] in one transaction; false (logged) when it throws. */
    private fun transaction(block: (SQLiteDatabase) -> Unit): Boolean {
        val db = db()
        db.beginTransaction()
        return try {
            block(db)
            db.setTransactionSuccessful()
            true
        } catch (e: Exception) {
            // On a throw the transaction is never marked successful, so endTransaction rolls back
            // the whole batch and the caller gets false.
            ErrorLogger.logError(this, "${e.cause}")
            false
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Inserts the streams in one transaction, skipping stored ones when [checkExists]. Favourite and
     * playlist rows belong to the model's profile (restored rows) or else the current one.
     */
    fun insertStreams(list: ArrayList<StreamDataModel>, type: String, checkExists: Boolean = true): Boolean {
        val table = table(type)
        return transaction { db ->
            for (model in list) {
                // Because db() returns the helper's same handle on this thread, the check also
                // sees rows inserted earlier in this batch.
                if (checkExists && contains(model, type)) continue
                // Imported tables get an empty userid because all profiles share those rows.
                // Restored favourites keep their original owner.
                val owner = if (isUserTable(table)) model.userId.ifEmpty { AppPrefs.userId() } else ""
                val values = streamValues(model, owner)
                // The list type overwrites stream_type, so the stream_type filter in contains
                // finds these rows again.
                if (table == "table_streams") values.put("stream_type", type)
                // Without this removal, each insert would fail because the back-drop table lacks
                // those columns.
                if (table == "table_back_drop") EXTRA_COLUMNS.forEach { values.remove(it) }
                db.insert(table, null, values)
            }
        }
    }

    /**
     * type "playlist_category" stores playlists (owner playlistId or the current profile);
     * "live", "movie" or "series" stores imported categories of that type.
     */
    fun insertCategories(list: ArrayList<CategoryModel>, type: String, checkExists: Boolean): Boolean {
        val playlist = type == "playlist_category"
        val table = if (playlist) "table_playlist_categories" else "table_categories"
        return transaction { db ->
            for (category in list) {
                val values = ContentValues()
                // Imported categories belong to the current profile, and so does a playlist
                // without a playlistId.
                values.put("userid", (if (playlist) category.playlistId else null) ?: AppPrefs.userId())
                // A missing category id becomes the current time in milliseconds, as text.
                values.put("category_id", category.categoryId ?: System.currentTimeMillis().toString())
                values.put("category_name", category.categoryName)
                values.put("category_type", if (playlist) category.categoryType else type)
                // The duplicate key is read back from values, so it uses the same defaults as the
                // row about to be inserted.
                val key = arrayOf("category_id", "category_type", "userid").map { values.getAsString(it) ?: "" }
                if (checkExists && exists(table, "category_id=? AND category_type=? AND userid=?", key.toTypedArray())) continue
                db.insert(table, null, values)
            }
        }
    }

    private fun categories(table: String, where: String?, args: Array<String>?) =
        db().query(table, null, where, args, null, null, "id").use { c ->
            ArrayList<CategoryModel>().also {
                while (c.moveToNext()) it.add(CategoryModel().apply {
                    categoryId = c.getString(c.getColumnIndexOrThrow("category_id"))
                    categoryName = c.getString(c.getColumnIndexOrThrow("category_name"))
                    categoryType = c.getString(c.getColumnIndexOrThrow("category_type"))
                    // playlistId is filled from userid in both tables, so imported categories also
                    // report their owning profile there.
                    playlistId = c.getString(c.getColumnIndexOrThrow("userid"))
                })
            }
        }

    /** kind: movie_category, series_category, live_category or playlist_category; streamType "all" or null: any. */
    fun getCategories(kind: String, streamType: String?): ArrayList<CategoryModel> {
        if (kind != "playlist_category") {
            // For example, "movie_category" becomes the type "movie". Imported categories ignore
            // streamType and are not filtered by profile.
            return categories("table_categories", "category_type=?", arrayOf(kind.removeSuffix("_category")))
        }
        // Playlist categories are always limited to the current profile.
        return if (streamType == null || streamType == "all") {
            categories("table_playlist_categories", "userid=?", arrayOf(AppPrefs.userId()))
        } else {
            categories("table_playlist_categories", "userid=? AND category_type=?", arrayOf(AppPrefs.userId(), streamType))
        }
    }

    /** Imported categories of [type] whose name contains [name]. */
    fun getCategory(type: String, name: String, hidden: Boolean): ArrayList<CategoryModel> =
        categories("table_categories", "category_type=? AND category_name LIKE ?", arrayOf(type, "%$name%"))

    fun getAllCategories(table: String) = categories(table, null, null)

    /**
     * Streams of the list [type], of [streamType] when given (null or "all": any), in
     * [categoryId] unless it is null or a pseudo id ("-1", "-3", ...).
     */
    fun getStreams(type: String, categoryId: String?, streamType: String?, limit: Int? = null): ArrayList<StreamDataModel> {
        val table = table(type)
        val where = ArrayList<String>()
        val args = ArrayList<String>()
        if (streamType != null && streamType != "all") {
            where.add("stream_type=?"); args.add(streamType)
        }
        if (isUserTable(table)) {
            where.add("userid=?"); args.add(AppPrefs.userId())
        }
        // Ids starting with "-" count as pseudo categories, so "-1" lists the whole list while
        // "12" filters by that category.
        if (categoryId != null && !categoryId.startsWith("-")) {
            where.add(if (table == "table_playlist_stream") "playlist_category_id=?" else "category_id=?")
            args.add(categoryId)
        }
        // With no filters, the where clause is null rather than an empty string. A null limit
        // returns every row.
        return db().query(
            table, null, where.joinToString(" AND ").ifEmpty { null }, args.toTypedArray(),
            null, null, "id", limit?.toString()
        ).streams()
    }

    fun getRelatedStreams(categoryId: String?, type: String, limit: Int, streamType: String): ArrayList<StreamDataModel>? =
        getStreams(type, categoryId, streamType, limit)

    /**
     * table must be a real table name, not a list type, and no profile filter is applied.
     */
    fun getAll(table: String): ArrayList<StreamDataModel> = db().query(table, null, null, null, null, null, "id").streams()

    /** Removes the stream from the list [type]; from the playlists, only from playlist [playlistId]. */
    fun removeStream(id: String?, streamType: String?, type: String, playlistId: String?): Boolean {
        // Series are matched by series_id. A null id or playlistId matches the empty string.
        var where = "${keyColumn(streamType)}=? AND userid=?"
        var args = arrayOf(id ?: "", AppPrefs.userId())
        // Only playlists add this filter, so just one playlist's copy is deleted and the stream
        // stays in the others.
        if (type == "playlist") {
            where += " AND playlist_category_id=?"; args += playlistId ?: ""
        }
        return db().delete(table(type), where, args) > 0
    }

    /** Empties the imported tables (streams, categories, back-drops); favourites and playlists stay. */
    fun dropAllTables() {
        val db = db()
        // Dropping these three tables and rerunning onCreate empties them. The IF NOT EXISTS in
        // onCreate leaves the favourite and playlist tables untouched.
        for (table in listOf("table_streams", "table_categories", "table_back_drop")) db.execSQL("DROP TABLE IF EXISTS $table")
        onCreate(db)
    }
}
