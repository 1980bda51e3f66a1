/*
 * Reloads the stored user's account, re-checks it with the server and reports the outcome through
 * the view model's loading, loginSuccess and toast state. The stored user is looked up on the
 * repository's IO dispatcher first, and the fetch result then picks the toast.
 */
package app.coroutines

import app.repository.LogRepositoryImp
import app.repository.findMultiUser
import app.network.ApiResult
import app.prefs.AppPrefs
import com.velbevel.devplayer.viewmodels.LogViewModel
import com.xplay.p2plustv.R
import kotlinx.coroutines.withContext

suspend fun accountInfoRefresher(viewModel: LogViewModel) {
    // Falls back to "-1" when prefs are absent or hold no userId, so the lookup still gets a
    // string key.
    val userId = AppPrefs.prefs?.getString("userId", "-1") ?: "-1"
    val multiUser = withContext((viewModel.repository as LogRepositoryImp).dispatchers.io) {
        (viewModel.repository as LogRepositoryImp).findMultiUser(userId)
    }

    // When no stored user is found, the function returns without touching loading or showing any
    // toast.
    multiUser?.let {
        viewModel.loading.value = true
        val result = (viewModel.repository as LogRepositoryImp).fetchAccountInfo(it)
        if (result is ApiResult.Success) {
            // Refresh counts as success only when userInfo exists, enabled equals 1 and status
            // matches "Active" in any case.
            if (result.data.userInfo != null && result.data.userInfo!!.enabled == 1) {
                if (result.data.userInfo!!.status.equals(
                        other = "Active",
                        ignoreCase = true
                    )
                ) {
                    viewModel.loginSuccess.value = true
                    viewModel.toast.showSuccessToast(R.string.Refreshed)
                } else {
                    viewModel.toast.showErrorToast(R.string.account_expire)
                }
            } else {
                viewModel.toast.showErrorToast(R.string.validation_un_pw_error)
            }
            viewModel.loading.value = false
        }

        if (result is ApiResult.Failure) {
            val error = result.error
            viewModel.loginSuccess.value = false
            viewModel.loading.value = false
            viewModel.repository.logError(error)
            viewModel.toast.showErrorToast(R.string.error_server_internal)
        }
    }
}
