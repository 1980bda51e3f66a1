/*
 * Logs a user in by trying each address in serverUrls in turn through the repository. login fills
 * loginModel from the URL at serverIndex. When the account is not enabled or the call fails, it
 * moves serverIndex forward and calls itself again until the last URL. Results reach observers
 * through loading, loginSuccess and toasts. serverUrls and the credentials in loginModel must be
 * set before login runs, and nothing here resets serverIndex to 0.
 */
package com.velbevel.devplayer.viewmodels

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velbevel.devplayer.models.MultiUserDBModel
import com.xplay.p2plustv.R
import contract.EditProfileRepository
import kotlinx.coroutines.launch
import app.network.ApiError
import app.network.ApiResult
import app.playlist.ToastMaker
import app.prefs.AppPrefs
import app.ui.ToastFactory
import ui.formatUrl

class LogViewModel(

    var repository: EditProfileRepository,
    val toast: ToastMaker

) : ViewModel(), LifecycleObserver {

    /**
     * Position in serverUrls of the address being tried; login only ever increases it.
     */
    var serverIndex = 0

    var loginModel = MultiUserDBModel()

    var serverUrls: List<String> = ArrayList()

    val errorCode = MutableLiveData<Int>()

    val loginSuccess = MutableLiveData<Boolean>()

    val loading = MutableLiveData<Boolean>()

    /**
     * isMulti chooses whether a successful login is stored as an extra profile, after a duplicate
     * check, or marks the single user as logged in through AppPrefs.
     */
    fun login(isMulti: Boolean) {

        // With an empty list, or an index already past the end, no request is made and a
        // validation error is shown.
        if (serverUrls.size > serverIndex) {

            loginModel.url = serverUrls[serverIndex].formatUrl()

            loginModel.type = "xtream code api"

            viewModelScope.launch {

                // For multi-user logins only, an existing matching profile stops the flow before
                // any network call.
                if (isMulti && repository.userExists(loginModel)) {
                    toast.showErrorToast(R.string.profile_exist)
                    loading.value = false

                } else {

                    when (val result = repository.login(loginModel, isMulti)) {
                        is ApiResult.Success -> {
                            val userInfo = result.data.userInfo
                            // A missing userInfo and an enabled value other than 1 both fall to
                            // the retry branch below, not to the expiry message.
                            if (userInfo != null && userInfo.enabled == 1) {
                                val status = userInfo.status
                                // An enabled account whose status is anything but Active, compared
                                // case-insensitively, gets the expiry message and no other server
                                // is tried.
                                if (status.equals("Active", ignoreCase = true)) {
                                    loading.value = false
                                    // loginSuccess carries isMulti, so a successful single-user
                                    // login posts false.
                                    loginSuccess.value = isMulti
                                    if (isMulti) {
                                        repository.addMultiUsers(loginModel)
                                    } else {
                                        AppPrefs.editor?.putBoolean("userLogin", true)
                                        AppPrefs.editor?.apply()
                                    }

                                } else {
                                    loading.value = false
                                    toast.showErrorToast(R.string.account_expire)
                                }

                            } else {
                                // Last URL reached. For example, with 3 URLs, serverIndex 2 stops
                                // retrying.
                                if (serverUrls.size-1 == serverIndex) {

                                    loading.value = false
                                    ToastFactory.makeText(
                                        toast.context,
                                        "Device Not Enabled Contact Your Provider",
                                        3000,
                                        3
                                    ).show()

                                } else {
                                    // Retry with the next server URL
                                    serverIndex++
                                    login(isMulti)
                                }

                            }

                        }

                        is ApiResult.Failure -> {

                            val error: ApiError = result.error
                            // Failures retry the same way. For example, with 2 URLs a failure at
                            // index 0 moves on to index 1, and only the error from index 1 is
                            // logged and shown.
                            if (serverUrls.size-1 == serverIndex) {

                                loading.value = false
                                repository.logError(error)
                                toast.showErrorToast(R.string.error_server_internal)

                            } else {
                                serverIndex++
                                login(isMulti)
                            }

                        }

                        else -> {}
                    }

                }

            }

        } else {
            loading.value = false
            toast.showErrorToast(R.string.validation_un_pw_error)
        }

    }

}
