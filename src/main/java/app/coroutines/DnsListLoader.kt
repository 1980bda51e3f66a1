/*
 * Fetches app update data to refresh the server list, then starts login; on failure it clears
 * loading and shows an error toast.
 */
package app.coroutines

import app.repository.LogRepositoryImp
import app.network.ApiResult
import com.velbevel.devplayer.viewmodels.LogViewModel
import com.xplay.p2plustv.R

suspend fun dnsListLoader(viewModel: LogViewModel, isMulti: Boolean) {
    val result = (viewModel.repository as LogRepositoryImp).getAppUpdate()

    if (result is ApiResult.Success) {
        val dnsList = result.data.dns
        // A missing or empty dns field keeps the previous serverUrls; otherwise "a,b" becomes two
        // entries.
        if (!dnsList.isNullOrEmpty()) {
            viewModel.serverUrls = ArrayList(dnsList.split(","))
        }
        viewModel.login(isMulti)
    }

    if (result is ApiResult.Failure) {
        viewModel.loading.value = false
        viewModel.toast.showErrorToast(R.string.something_went_wrong)
    }
}
