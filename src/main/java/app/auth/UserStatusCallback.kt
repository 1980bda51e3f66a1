package app.auth

import app.prefs.AppPrefs
import com.velbevel.devplayer.firebase.models.User
import uc.b_2
import uc.d_2
import uc.y_2

class UserStatusCallback : d_2<User> {
    override fun a(call: b_2<User>, response: y_2<User>) {
        // Only statuses "0", "1" and "2" change prefs. Any other value, or no value (it becomes
        // "null"), leaves them as they are.
        if (response.a()) {
            response.b?.let { document ->
                val userStatus = document.fields?.status?.value.toString()
                when (userStatus) {
                    "0" -> {
                        // Every write sits behind editor?. so if the editor is null, nothing is
                        // stored at all.
                        AppPrefs.editor?.putBoolean("isActive", true)
                        AppPrefs.editor?.apply()
                        AppPrefs.editor?.putBoolean("statusChecked", true)
                        AppPrefs.editor?.apply()
                    }
                    "1" -> {
                        // Status "1" leaves statusChecked untouched, unlike "0" and "2".
                        AppPrefs.editor?.putBoolean("isActive", false)
                        AppPrefs.editor?.apply()
                    }
                    "2" -> {
                        AppPrefs.editor?.putBoolean("isActive", false)
                        AppPrefs.editor?.apply()
                        AppPrefs.editor?.putBoolean("isRemoved", true)
                        AppPrefs.editor?.apply()
                        AppPrefs.editor?.putBoolean("statusChecked", true)
                        AppPrefs.editor?.apply()
                    }
                }
            }
        }
    }

    override fun b(call: b_2<User>, t: Throwable) {
        // statusChecked goes back to false here.
        AppPrefs.editor?.putBoolean("statusChecked", false)
        AppPrefs.editor?.apply()
    }
}
