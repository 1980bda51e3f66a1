/*
 * Loads recently watched series from the repository and publishes them to recentWatchSeriesData.
 */
package app.coroutines

import com.velbevel.devplayer.viewmodels.StreamCatViewModel

suspend fun recentWatchSeriesLoader(viewModel: StreamCatViewModel) {
    val liveData = viewModel.recentWatchSeriesData
    val list = viewModel.repository.getRecentWatch("series")
    liveData.value = list
}
