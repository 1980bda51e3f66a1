/*
 * Deletes the playlist streams filed under one category on the io dispatcher, then shows a success
 * toast.
 */
package app.coroutines

import app.repository.DeletePlaylistStreamsOfCategoryAction
import com.velbevel.devplayer.viewmodels.StreamCatViewModel
import com.xplay.p2plustv.R
import kotlinx.coroutines.withContext

suspend fun deletePlaylistStreamsOfCategory(vm: StreamCatViewModel, categoryId: String?) {
        withContext(vm.repository.dispatchers.io) {
            // A null categoryId is passed on as an empty string.
            DeletePlaylistStreamsOfCategoryAction(vm.repository, categoryId ?: "")()
        }
        // The toast follows the delete. An exception from the query skips it.
        vm.toastMaker.showSuccessToast(R.string.delete_successfully)
    }
