/*
 * Global holder of the account preferences and their editor; both stay null until assigned, so
 * every reader must allow for null.
 */
package app.prefs

import android.content.SharedPreferences

/** Account store: keys "username", "password", "url", "name". Opened by the Application. */
object AppConfig {
    @JvmField var prefs: SharedPreferences? = null
    @JvmField var editor: SharedPreferences.Editor? = null
}
