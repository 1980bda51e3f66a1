/*
 * Checks a playlist URL from a MultiUserDBModel and, if it is valid, either saves it as a profile
 * through the repository or makes it the active login in shared preferences. validateM3u runs in
 * viewModelScope, sets validating while it works and ends with saved set to true or false. users
 * and busy are not written here.
 */
package com.velbevel.devplayer.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velbevel.devplayer.models.MultiUserDBModel
import com.xplay.p2plustv.R
import contract.MultiUserRepository
import kotlinx.coroutines.launch
import app.playlist.ToastMaker
import app.prefs.AppConfig
import app.prefs.AppPrefs
import ui.clearImportStatus

class MultiUserViewModel(
    val repository: MultiUserRepository,
    val toast: ToastMaker
) : ViewModel() {

    val users = MutableLiveData<ArrayList<MultiUserDBModel>>()
    val busy = MutableLiveData<Boolean>()
    val saved = MutableLiveData<Boolean>()
    val validating = MutableLiveData<Boolean>()

    /**
     * isFromLogin chooses between adding a database entry and rewriting the current session
     * settings.
     */
    fun validateM3u(model: MultiUserDBModel, isFromLogin: Boolean) {
        viewModelScope.launch {

            validating.value = true

            val url = model.url
            val name = model.name
            val valid = repository.isUrlValid(url)
            // An invalid URL ends the coroutine early, with saved false and validating cleared.
            if (!valid) {
                toast.showErrorToast(R.string.url_not_valid)
                saved.value = false
                validating.value = false
                return@launch
            }
            if (isFromLogin) {
                repository.saveToDatabase(url, name)

            } else {

                clearImportStatus()
                // With an empty url, all preference writes are skipped, yet saved is still set to
                // true below.
                if (url.isNotEmpty()) {

                    // Clearing AppConfig first removes any earlier login keys that are not
                    // rewritten below.
                    AppConfig.editor?.clear()
                    AppConfig.editor?.apply()

                    // A blank username or password is stored as "playlist".
                    AppConfig.editor?.putString("username", model.username.ifEmpty { "playlist" })
                    AppConfig.editor?.apply()

                    AppConfig.editor?.putString("password",model.password.ifEmpty { "playlist" })
                    AppConfig.editor?.apply()

                    AppConfig.editor?.putString("url", url)
                    AppConfig.editor?.apply()

                    AppConfig.editor?.putString("name", name)
                    AppConfig.editor?.apply()

                    // Each sort order is reset to "0", and epg_url is emptied for the new login.
                    AppPrefs.editor?.putString("LiveSort", "0")
                    AppPrefs.editor?.apply()

                    AppPrefs.editor?.putString("VODSort", "0")
                    AppPrefs.editor?.apply()

                    AppPrefs.editor?.putString("SeriesSort", "0")
                    AppPrefs.editor?.apply()

                    AppPrefs.editor?.putString("userId", model.userid ?: "")
                    AppPrefs.editor?.apply()

                    AppPrefs.editor?.putString("epg_url", "")
                    AppPrefs.editor?.apply()

                    AppPrefs.editor?.putBoolean("userLogin", true)
                    AppPrefs.editor?.apply()

                    AppPrefs.editor?.putString("login_type", "xtream code m3u")
                    AppPrefs.editor?.apply()

                }

            }
            // Both branches reach this point, so saved is true whether or not any preferences were
            // written.
            saved.value = true
            validating.value = false

        }

    }

}
