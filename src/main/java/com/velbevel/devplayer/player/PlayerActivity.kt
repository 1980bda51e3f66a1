/*
 * Plays a movie or a series episode from its saved position. When the screen finishes, it passes
 * the reached position back to the view model. The episode comes from the static field, which must
 * be set before the activity starts.
 */
package com.velbevel.devplayer.player

import android.os.Bundle
import android.widget.MediaController
import app.prefs.AppPrefs
import app.ui.PlayerUtils
import com.velbevel.devplayer.models.EpisodeSeasonModel

/** Movie and series-episode player ("type" extra "series" plays PlayerActivity.episode). */
class PlayerActivity : VideoActivity() {
    companion object {
        /**
         * Static, so one value is shared by every instance.
         */
        @JvmField var episode: EpisodeSeasonModel? = null
    }

    var type = "movie"
    var completed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        type = if (intent.getStringExtra("type") == "series") "series" else "movie"
        videoView.setMediaController(MediaController(this))
        // completed makes onPause store 0, so a finished title starts over next time.
        videoView.setOnCompletionListener { completed = true; finish() }
        var position = if (type == "series") viewModel.getSeriesWatchTime(episode?.episodeId)
        else viewModel.getMovieWatchTime(streamModel?.streamId)
        // With "resume" off the stream starts over and its saved position is reset.
        if (!(AppPrefs.prefs?.getBoolean("resumeEnable", true) ?: true)) {
            position = 0
            viewModel.resetWatchTime(streamModel, episode, type)
        }
        play(if (type == "series") PlayerUtils.episodeUrl(episode) else PlayerUtils.getStreamUrl(streamModel), position)
    }

    override fun onPause() {
        super.onPause()
        if (isFinishing) {
            // Stopping at 65000 ms stores 65000; after completion 0 is stored.
            val position = if (completed) 0L else videoView.currentPosition.toLong()
            if (type == "series") viewModel.releasePlayerForSeries(streamModel, episode, position)
            else viewModel.releasePlayerForMovies(streamModel, position)
        }
    }
}
