/*
 * Jobs for the movie and series detail screens. Each reads the panel url from AppConfig, calls the
 * api client and publishes the result through MovieSeriesViewModel's value holders. A failed
 * request becomes null or an empty list, never a thrown error.
 */
package app.coroutines

import app.cache.EpisodeCache
import app.network.ApiResult
import app.prefs.AppConfig
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.viewmodels.MovieSeriesViewModel
import com.xplay.p2plustv.R

/** Loads a movie's details; a failed request posts null, which shows "no detail". */
suspend fun loadMovieInfoJob(vm: MovieSeriesViewModel, model: StreamDataModel) {
    // A missing prefs object and a missing url key both give an empty url.
    val url = AppConfig.prefs?.getString("url", "") ?: ""
    val result = vm.apiClient.fetchVodInfo(url, model.streamId ?: "")
    vm.streamData.value = if (result is ApiResult.Success) result.data.firstOrNull() else null
}

/** Removes the stream from favourites when it is one, else adds it; isFavourite then holds the new state. */
suspend fun toggleFavouriteJob(isFavourite: Boolean, vm: MovieSeriesViewModel, model: StreamDataModel?) {
    if (model == null) return
    if (isFavourite) {
        vm.streamRepository.removeStream(model, "favourite")
        vm.toast.showSuccessToast(R.string.remove_from_fav)
    } else {
        addToFavouriteTask(model, vm)
    }
    // The new state is the inverse of the argument, not taken from the result of the remove or the
    // add.
    vm.isFavourite.value = !isFavourite
}

/** Loads a series' episodes. The cache is filled before episodes is set, as its observer reads it. */
suspend fun loadSeasonsJob(vm: MovieSeriesViewModel, seriesId: String, cover: String, showLoading: Boolean) {
    if (showLoading) vm.loading.value = true
    val url = AppConfig.prefs?.getString("url", "") ?: ""
    val result = vm.apiClient.fetchSeriesInfo(url, seriesId)
    // A failed request publishes an empty list, so the screen shows no episodes instead of those
    // from an earlier series.
    val episodes = if (result is ApiResult.Success) result.data else ArrayList()
    EpisodeCache.episodes = episodes
    vm.episodes.value = episodes
    vm.loading.value = false
}
