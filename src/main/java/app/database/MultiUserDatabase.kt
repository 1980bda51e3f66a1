/*
 * Persists user profiles in one table keyed by a unique userid. One values builder and one cursor
 * reader map the model to the generic columns p1, p2 and p3. Lookups go by userid or by the
 * username, password and URL triple. Writes can insert, replace or update.
 */
package app.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.velbevel.devplayer.models.MultiUserDBModel

/** Stored profiles (Xtream accounts and M3U playlists). */
class MultiUserDatabase(context: Context) : BaseDatabase(
    context, "multi_user.db", mapOf(
        "table_multi_users" to "id INTEGER PRIMARY KEY,userid TEXT UNIQUE,name TEXT,p1 TEXT,p2 TEXT,p3 TEXT,type TEXT"
    )
) {
    private fun values(user: MultiUserDBModel) = ContentValues().apply {
        put("userid", user.userid)
        put("name", user.name)
        // p1, p2 and p3 hold the username, password and URL. values() and users() must keep this
        // mapping the same.
        put("p1", user.username)
        put("p2", user.password)
        put("p3", user.url)
        put("type", user.type)
    }

    private fun users(c: Cursor) = c.use {
        ArrayList<MultiUserDBModel>().also { list ->
            while (c.moveToNext()) list.add(MultiUserDBModel().apply {
                userid = c.getString(c.getColumnIndexOrThrow("userid"))
                name = c.getString(c.getColumnIndexOrThrow("name"))
                // Null credential and type columns read back as empty strings, while userid and
                // name can stay null.
                username = c.getString(c.getColumnIndexOrThrow("p1")) ?: ""
                password = c.getString(c.getColumnIndexOrThrow("p2")) ?: ""
                url = c.getString(c.getColumnIndexOrThrow("p3")) ?: ""
                type = c.getString(c.getColumnIndexOrThrow("type")) ?: ""
            })
        }
    }

    /** Inserts the user; a user without an id gets a new one. */
    fun insert(user: MultiUserDBModel): Long {
        // The generated millisecond id is written back into the caller's model. If the userid
        // already exists, insert returns -1.
        if (user.userid.isNullOrEmpty()) user.userid = System.currentTimeMillis().toString()
        return db().insert("table_multi_users", null, values(user))
    }

    /**
     * On a duplicate userid, CONFLICT_REPLACE deletes the old row and inserts a new one, which
     * gets a new id.
     */
    fun insertOrReplace(user: MultiUserDBModel) =
        db().insertWithOnConflict("table_multi_users", null, values(user), SQLiteDatabase.CONFLICT_REPLACE)

    /**
     * Returns the number of rows changed. A null userid is matched as an empty string.
     */
    fun update(user: MultiUserDBModel): Int =
        db().update("table_multi_users", values(user), "userid=?", arrayOf(user.userid ?: ""))

    fun getUser(userId: String): MultiUserDBModel? =
        users(db().query("table_multi_users", null, "userid=?", arrayOf(userId), null, null, null)).firstOrNull()

    /** The stored profile with the same username, password and URL. */
    fun find(user: MultiUserDBModel): MultiUserDBModel? = users(
        db().query("table_multi_users", null, "p1=? AND p2=? AND p3=?", arrayOf(user.username, user.password, user.url), null, null, null)
    ).firstOrNull()

    fun getAll() = users(db().query("table_multi_users", null, null, null, null, null, "id"))
}
