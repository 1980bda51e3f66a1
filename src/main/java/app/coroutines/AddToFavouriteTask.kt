/*
 * Saves one stream under the "favourite" key and confirms with a success toast; a null stream does
 * nothing.
 */
package app.coroutines

import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.viewmodels.MovieSeriesViewModel
import com.xplay.p2plustv.R

suspend fun addToFavouriteTask(streamData: StreamDataModel?, viewModel: MovieSeriesViewModel) {
    streamData?.let {
        val list = arrayListOf(it)
        viewModel.streamRepository.saveStreams(list, "favourite", true)
        viewModel.toast.showSuccessToast(R.string.add_to_fav)
    }
}
