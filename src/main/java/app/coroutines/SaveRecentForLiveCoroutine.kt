package app.coroutines

import app.ui.AppFlags
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.viewmodels.PlayerViewModel

/**
 * Saves the stream to recent watches. If it is already stored, its type is set to "live" first. A
 * null stream is never inserted.
 */
suspend fun SaveRecentForLiveCoroutine(
    viewModel: PlayerViewModel,
    liveStream: StreamDataModel?,
) {
    // Raised here and never cleared in this function.
    AppFlags.isRecentSaving = true

    if (viewModel.repository.isRecentWatchAdded(liveStream?.streamId, liveStream?.streamType)) {
        liveStream?.let {
            viewModel.repository.updateStreamType(
                it.streamId,
                "live"
            )
            viewModel.repository.addRecentWatch(it)
        }
    } else {
        liveStream?.let { viewModel.repository.addRecentWatch(it) }
    }
}
