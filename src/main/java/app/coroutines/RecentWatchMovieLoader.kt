/*
 * Loads recently watched movies from the repository and publishes them to recentWatchMoviesData.
 */
package app.coroutines

import com.velbevel.devplayer.viewmodels.StreamCatViewModel

suspend fun recentWatchMovieLoader(viewModel: StreamCatViewModel) {
    val liveData = viewModel.recentWatchMoviesData
    val list = viewModel.repository.getRecentWatch("movie")
    liveData.value = list
}
