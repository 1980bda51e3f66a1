/*
 * Forwards an episode's playback position to the player repository and suspends until that call
 * returns.
 */
package app.coroutines

import com.velbevel.devplayer.viewmodels.PlayerViewModel

/**
 * The episodeId may be null and is passed on as is. No dispatcher switch happens here.
 */
suspend fun updateEpisodeWatchTime(viewModel: PlayerViewModel, episodeId: Int?, timePosition: Long) {
    viewModel.repository.updateEpisodeWatchTime(episodeId, timePosition)
}
