/*
 * Runnable that starts playback of the given stream in its own category, with the stream type set
 * to "live", from the dashboard.
 */
package app.inject

import app.ui.PlayerUtils
import com.velbevel.devplayer.activities.DashboardActivity
import com.velbevel.devplayer.models.StreamDataModel

/** Plays the last watched live channel (auto_play_live_channel). */
class LiveAutoPlayTask(private val activity: DashboardActivity, private val model: StreamDataModel) : Runnable {
    override fun run() {
        PlayerUtils.playStream(activity, model, model.categoryId, "live")
    }
}
