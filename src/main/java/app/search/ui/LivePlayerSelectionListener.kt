/*
 * Applies a stream chosen in LivePlayerSelectionDialog to the live player activity that hosts it,
 * then always dismisses the dialog. In StreamLivePlayerActivity, a favourite choice goes to the
 * activity's favourite handler, while any other choice cancels the pending play runnable and posts
 * a new PlayerRunnable one second later. In IJKLivePlayerActivity, a non-favourite choice sets the
 * activity's stream, category and list and plays at once, and a favourite choice changes nothing.
 */
package app.search.ui

import android.os.Handler
import android.os.Looper
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.player.StreamLivePlayerActivity
import com.velbevel.devplayer.player.myplayer.activities.IJKLivePlayerActivity
import app.player.PlayerRunnable
import app.callback.SelectionCallback

class LivePlayerSelectionListener(private val owner: LivePlayerSelectionDialog) : SelectionCallback {
    override fun onCancel() = Unit

    override fun onStreamSelected(
        streamDataModel: StreamDataModel?,
        categoryModel: CategoryModel?,
        list: ArrayList<StreamDataModel>,
        isFavourite: Boolean,
    ) {
        owner.activity?.let { activity ->
            if (!owner.isReady()) return@let
            when (activity) {
                is StreamLivePlayerActivity -> {
                    if (isFavourite) {
                        activity.favouriteSelected = true
                        activity.onFavouriteSelected()
                    } else {
                        activity.prepareStreamChange()
                        activity.playRunnable?.let { activity.handler?.removeCallbacks(it) }
                        activity.handler = Handler(Looper.getMainLooper())
                        val runnable = PlayerRunnable(
                            activity,
                            streamDataModel,
                            categoryModel,
                            list,
                            2
                        )
                        activity.playRunnable = runnable
                        activity.handler?.postDelayed(runnable, 1000)
                    }
                }

                is IJKLivePlayerActivity -> {
                    if (!isFavourite) {
                        activity.prepareStreamChange()
                        activity.streamModel = streamDataModel
                        activity.categoryModel = categoryModel
                        activity.streamList = list
                        activity.playStream(streamDataModel!!.streamId ?: "0")
                    }
                }
            }
        }
        owner.dismissSelection(false, false)
    }
}
