/*
 * As a Runnable, it hands the chosen channel, its category and the channel list to the live player
 * activity and starts playback.
 */
package app.player

import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.player.StreamLivePlayerActivity

/** Switches the live player to the chosen channel (kind 2 is the only kind). */
class PlayerRunnable(
    val activity: StreamLivePlayerActivity,
    val model: StreamDataModel?,
    val category: CategoryModel?,
    val list: ArrayList<StreamDataModel>,
    val kind: Int
) : Runnable {
    override fun run() {
        activity.categoryModel = category
        activity.streamList = list
        activity.streamModel = model
        // The fields are set first so the activity already holds the new list when playback
        // starts; a null model or streamId still replaces them but plays nothing.
        model?.streamId?.let { activity.playStream(it) }
    }
}
