/*
 * Stores locked categories and one parental PIN per profile. Every read and write except getAll is
 * scoped to AppPrefs.userId(). Because userid is unique in the PIN table, setPin overwrites the
 * profile's PIN instead of adding rows.
 */
package app.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.prefs.AppPrefs
import com.velbevel.devplayer.models.CategoryModel

/** Locked categories and the parental PIN, per profile. */
class ParentalControlDatabase(context: Context) : BaseDatabase(
    context, "parental_control.db", mapOf(
        "table_parental_control" to "id INTEGER PRIMARY KEY,userid TEXT,category_id TEXT,category_type TEXT,category_name TEXT",
        "table_parental_pin" to "id INTEGER PRIMARY KEY,userid TEXT UNIQUE,pin TEXT"
    )
) {
    /**
     * A null type or id is matched as an empty string, so it only finds rows that were stored with
     * empty values.
     */
    fun isCategoryLocked(streamType: String?, categoryId: String?, flag: Boolean): Boolean = exists(
        "table_parental_control", "userid=? AND category_type=? AND category_id=?",
        arrayOf(AppPrefs.userId(), streamType ?: "", categoryId ?: "")
    )

    /**
     * Returns default when the profile has no PIN row or when its stored pin is null.
     */
    fun getPin(default: String): String =
        db().query("table_parental_pin", arrayOf("pin"), "userid=?", arrayOf(AppPrefs.userId()), null, null, null)
            .use { if (it.moveToFirst()) it.getString(0) ?: default else default }

    fun setPin(pin: String) {
        // CONFLICT_REPLACE on the unique userid swaps the profile's existing PIN row for the new
        // one.
        db().insertWithOnConflict("table_parental_pin", null, ContentValues().apply {
            put("userid", AppPrefs.userId()); put("pin", pin)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun insertCategory(category: CategoryModel) {
        // Nothing checks for an existing row, so locking an already-locked category adds a
        // duplicate.
        db().insert("table_parental_control", null, ContentValues().apply {
            put("userid", AppPrefs.userId())
            put("category_id", category.categoryId)
            put("category_type", category.categoryType)
            put("category_name", category.categoryName)
        })
    }

    /**
     * deleteCategory removes every duplicate at once and returns the count. Zero means the
     * category was not locked for this profile.
     */
    fun deleteCategory(categoryId: String?): Int =
        db().delete("table_parental_control", "userid=? AND category_id=?", arrayOf(AppPrefs.userId(), categoryId ?: ""))

    /** Every profile's locks; playlistId holds the owner. */
    fun getAll(): ArrayList<CategoryModel> =
        db().query("table_parental_control", null, null, null, null, null, "id").use { c ->
            ArrayList<CategoryModel>().also {
                while (c.moveToNext()) it.add(CategoryModel().apply {
                    playlistId = c.getString(c.getColumnIndexOrThrow("userid"))
                    categoryId = c.getString(c.getColumnIndexOrThrow("category_id"))
                    categoryType = c.getString(c.getColumnIndexOrThrow("category_type"))
                    categoryName = c.getString(c.getColumnIndexOrThrow("category_name"))
                })
            }
        }
}
