/*
 * Records a live stream in the recent-watch list through the view model's repository and raises
 * AppFlags.isRecentSaving first. A stream that is already stored is deleted and then inserted
 * again.
 */
package app.coroutines

import app.ui.AppFlags
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.viewmodels.PlayerViewModel

/**
 * Saves the stream to recent watches. If it is already stored, its live row is removed first. A
 * null stream is never inserted.
 */
suspend fun saveRecentForLive(
    viewModel: PlayerViewModel,
    liveStream: StreamDataModel?,
) {
    // Raised here and never cleared in this function.
    AppFlags.isRecentSaving = true

    // This lookup runs even when liveStream is null, and then passes a null id and type.
    if (viewModel.repository.isRecentWatchAdded(liveStream?.streamId, liveStream?.streamType)) {
        liveStream?.let {
            viewModel.repository.deleteRecentWatch(
                it.streamId,
                "live"
            )
            viewModel.repository.addRecentWatch(it)
        }
    } else {
        liveStream?.let { viewModel.repository.addRecentWatch(it) }
    }
}
