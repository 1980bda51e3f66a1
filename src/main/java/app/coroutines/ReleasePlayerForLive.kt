/*
 * Records a stream in recent watches when the player is released, after setting the global
 * releasing flag. A stream that is already recorded is deleted and added again, so it gets a fresh
 * row instead of a second one.
 */
package app.coroutines

import app.ui.AppFlags
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.viewmodels.PlayerViewModel

suspend fun PlayerViewModel.releasePlayerForLive(streamData: StreamDataModel?) {
    // Set before any repository call and never cleared here.
    AppFlags.isPlayerReleasing = true
    // A null streamData passes null ids; nothing else then runs.
    if (repository.isRecentWatchAdded(streamData?.streamId, streamData?.streamType)) {
        streamData?.let {
            // Only a stream that already exists has its live row removed before it is added again.
            repository.deleteRecentWatch(streamData.streamId, "live")
            repository.addRecentWatch(streamData)
        }
    } else {
        streamData?.let {
            repository.addRecentWatch(streamData)
        }
    }
}
