/*
 * Handles a Retrofit response for a User record and copies its status into preferences through
 * AppPrefs.editor. Status "0" marks the account active, "1" inactive, and "2" inactive and
 * removed.
 */
package app.auth

import app.prefs.AppPrefs
import com.velbevel.devplayer.firebase.models.User
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserStatusCallback : Callback<User> {
    override fun onResponse(call: Call<User>, response: Response<User>) {
        if (response.isSuccessful) {
            response.body()?.let { document ->
                val userStatus = document.fields?.status?.value.toString()
                // A null status becomes the string "null" and matches no branch, so the
                // preferences stay unchanged, as they do for an unsuccessful response or an empty
                // body.
                when (userStatus) {
                    "0" -> {
                        AppPrefs.editor?.putBoolean("isActive", true)
                        AppPrefs.editor?.apply()
                        AppPrefs.editor?.putBoolean("statusChecked", true)
                        AppPrefs.editor?.apply()
                    }
                    "1" -> {
                        // Unlike the other two branches, this one leaves statusChecked as it was.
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

    /**
     * A failed call resets statusChecked to false but leaves isActive and isRemoved untouched.
     */
    override fun onFailure(call: Call<User>, t: Throwable) {
        AppPrefs.editor?.putBoolean("statusChecked", false)
        AppPrefs.editor?.apply()
    }
}
