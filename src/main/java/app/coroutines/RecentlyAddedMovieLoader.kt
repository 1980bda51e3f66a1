/*
 * Loads recently added movies from the repository and publishes the list to recentMoviesData.
 */
package app.coroutines

import com.velbevel.devplayer.viewmodels.StreamCatViewModel

suspend fun recentlyAddedMovieLoader(viewModel: StreamCatViewModel) {
    val liveData = viewModel.recentMoviesData
    val list = viewModel.repository.getRecentlyAdded("movie")
    liveData.value = list
}
