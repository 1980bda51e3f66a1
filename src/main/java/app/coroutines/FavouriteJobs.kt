/*
 * Keeps the favourite movies row in step with the database. favouriteLoader publishes the current
 * movie favourites, and favouriteUpdater removes one stream from a list and then reloads that row.
 * Only movie favourites are loaded, whatever listType the removal used.
 */
package app.coroutines

import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.viewmodels.StreamCatViewModel
import com.xplay.p2plustv.R

suspend fun favouriteLoader(vm: StreamCatViewModel) {
    vm.favouriteMoviesData.value = vm.repository.getFavourites("movie")
}

/** Removes the stream from the list, toasts the outcome and reloads the favourites row. */
suspend fun favouriteUpdater(model: StreamDataModel, vm: StreamCatViewModel, listType: String) {
    if (vm.repository.removeStream(model, listType)) {
        vm.toastMaker.showSuccessToast(R.string.remove_from_fav)
    } else {
        vm.toastMaker.showErrorToast(R.string.error_on_remove_tofav)
    }
    favouriteLoader(vm)
}
