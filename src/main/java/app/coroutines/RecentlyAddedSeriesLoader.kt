/*
 * Loads recently added series from the repository and publishes the list to recentSeriesData.
 */
package app.coroutines

import com.velbevel.devplayer.viewmodels.StreamCatViewModel

suspend fun recentlyAddedSeriesLoader(viewModel: StreamCatViewModel) {
    val liveData = viewModel.recentSeriesData
    val list = viewModel.repository.getRecentlyAdded("series")
    liveData.value = list
}
