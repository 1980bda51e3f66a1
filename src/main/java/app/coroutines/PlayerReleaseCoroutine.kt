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
            // Only a stream that already exists is marked "live" before it is added again.
            repository.updateStreamType(streamData.streamId, "live")
            repository.addRecentWatch(streamData)
        }
    } else {
        streamData?.let {
            repository.addRecentWatch(streamData)
        }
    }
}
