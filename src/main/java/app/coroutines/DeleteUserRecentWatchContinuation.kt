package app.coroutines

import app.repository.DeleteUserRecentWatchAction
import com.velbevel.devplayer.viewmodels.StreamCatViewModel
import com.xplay.p2plustv.R
import kotlinx.coroutines.withContext

suspend fun deleteUserRecentWatch(vm: StreamCatViewModel, id: String?) {
        withContext(vm.repository.dispatchers.io) {
            DeleteUserRecentWatchAction(vm.repository, id ?: "")()
        }
        // The toast follows the delete. An exception from the query skips it.
        vm.toastMaker.showSuccessToast(R.string.delete_successfully)
    }
