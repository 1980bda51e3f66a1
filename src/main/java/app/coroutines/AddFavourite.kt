/*
 * Adds a stream to favourites by running AddFavouriteQuery on the repository's io dispatcher. Back
 * on the calling context it then shows the add_to_fav success toast; a throwing query ends the
 * call before the toast.
 */
package app.coroutines

import app.repository.AddFavouriteQuery
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.viewmodels.StreamCatViewModel
import com.xplay.p2plustv.R
import kotlinx.coroutines.withContext

suspend fun addFavourite(value: StreamDataModel?, vm: StreamCatViewModel) {
        // A null item does nothing and shows no toast. The toast waits until the insert returns.
        if (value != null) {
            withContext(vm.repository.dispatchers.io) {
                AddFavouriteQuery(value, vm.repository)()
            }
            vm.toastMaker.showSuccessToast(R.string.add_to_fav)
        }
    }
