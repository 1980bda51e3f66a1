/*
 * Keeps the external player apps as name and package pairs and returns them in insertion order by
 * id.
 */
package app.database

import android.content.ContentValues
import android.content.Context
import com.velbevel.devplayer.models.ExternalPlayerModelClass

/** Player apps the user added. */
class ExternalPlayerDatabase(context: Context) : BaseDatabase(
    context, "external_player.db", mapOf(
        "table_external_player" to "id INTEGER PRIMARY KEY,app_name TEXT,package_name TEXT"
    )
) {
    fun getExternalPlayers(): ArrayList<ExternalPlayerModelClass> =
        db().query("table_external_player", null, null, null, null, null, "id").use { c ->
            ArrayList<ExternalPlayerModelClass>().also {
                while (c.moveToNext()) it.add(ExternalPlayerModelClass().apply {
                    // Only the name and package are mapped, and the row id is not copied into the
                    // model.
                    appName = c.getString(c.getColumnIndexOrThrow("app_name"))
                    packageName = c.getString(c.getColumnIndexOrThrow("package_name"))
                })
            }
        }

    /**
     * There is no uniqueness check or constraint, so adding the same package twice gives two rows.
     */
    fun insert(player: ExternalPlayerModelClass) {
        db().insert("table_external_player", null, ContentValues().apply {
            put("app_name", player.appName)
            put("package_name", player.packageName)
        })
    }
}
