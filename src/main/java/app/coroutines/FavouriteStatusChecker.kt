/*
 * Sets isFavourite to whether the stream database holds the given item under the "favourite" key.
 */
package app.coroutines

import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.viewmodels.MovieSeriesViewModel

suspend fun favouriteStatusChecker(viewModel: MovieSeriesViewModel, item: StreamDataModel?) {
    viewModel.isFavourite.value =
        viewModel.streamRepository.streamDatabase.contains(item, "favourite")
}
