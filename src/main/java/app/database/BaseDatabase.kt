/*
 * Gives each app database an SQLiteOpenHelper at schema version 1. It builds the tables from a map
 * of table name to column list, caches the writable handle, and offers clear and existence helpers
 * that the subclasses share.
 */
package app.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** A SQLite file with the given tables (name to column list). */
abstract class BaseDatabase(context: Context, name: String, private val tables: Map<String, String>) :
    SQLiteOpenHelper(context, name, null, 1) {

    /** The handle last opened through this helper. */
    var database: SQLiteDatabase? = null

    override fun onCreate(db: SQLiteDatabase) {
        // IF NOT EXISTS lets a subclass call onCreate again after dropping tables, so only the
        // missing tables are rebuilt.
        for ((table, columns) in tables) db.execSQL("CREATE TABLE IF NOT EXISTS $table($columns)")
    }

    /**
     * The version is fixed at 1, so there is no upgrade step. Changes to the table map do not
     * reach an existing file.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** Opens the writable handle and keeps it in [database]. */
    fun db(): SQLiteDatabase = writableDatabase.also { database = it }

    fun closeDatabase() {
        // Clearing the cached handle means the next db() call reopens it through writableDatabase.
        database?.close()
        database = null
    }

    /** Deletes every row of every table. */
    fun clearAll() {
        val db = db()
        for (table in tables.keys) db.delete(table, null, null)
    }

    /** True when the query finds a row. */
    fun exists(table: String, where: String, args: Array<String>): Boolean =
        db().query(table, arrayOf("id"), where, args, null, null, null, "1").use { it.count > 0 }
}
