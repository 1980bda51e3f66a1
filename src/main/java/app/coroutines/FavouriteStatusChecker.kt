package app.coroutines

import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.viewmodels.MovieSeriesViewModel

suspend fun favouriteStatusChecker(viewModel: MovieSeriesViewModel, item: StreamDataModel?) {
    // Here failed holds whether the item exists under favourite.
    viewModel.failed.value =
        viewModel.streamRepository.streamDatabase.contains(item, "favourite")
}
