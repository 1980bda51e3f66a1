/*
 * Deletes favourites by running DeleteFavouriteQuery with the given stream type and user id on the
 * io dispatcher, then shows delete_successfully. Both arguments may be null and reach the query
 * unchanged.
 */
package app.coroutines

import app.repository.DeleteFavouriteQuery
import com.velbevel.devplayer.viewmodels.StreamCatViewModel
import com.xplay.p2plustv.R
import kotlinx.coroutines.withContext

suspend fun deleteAllFromFavourite(vm: StreamCatViewModel, streamType: String?, userId: String?) {
        withContext(vm.repository.dispatchers.io) {
            DeleteFavouriteQuery(vm.repository, streamType, userId)()
        }
        // The toast shows only after the delete returns. If the query throws, it is skipped.
        vm.toastMaker.showSuccessToast(R.string.delete_successfully)
    }
