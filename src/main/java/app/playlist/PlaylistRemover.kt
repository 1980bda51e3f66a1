/*
 * Runs when a confirmation task succeeds. It removes the stream from the "playlist" list through
 * the menu helper and hands the helper's still-listed flag on to the given callback. Failure does
 * nothing.
 */
package app.playlist

import com.velbevel.devplayer.models.StreamDataModel
import app.callback.BooleanCallback
import app.callback.TaskCallback

class PlaylistRemover(
    private val menuHelper: StreamMenuHelper,
    private val streamModel: StreamDataModel,
    private val callback: BooleanCallback
) : TaskCallback {
    override fun onSuccess() {
        // The result goes through PlaylistRemoveCallback, which passes the flag on unchanged.
        menuHelper.removeFromFavouriteOrPlaylist(streamModel, "playlist", PlaylistRemoveCallback(callback))
    }

    override fun onFailure() {
        // intentionally empty
    }

    private class PlaylistRemoveCallback(
        private val callback: BooleanCallback
    ) : BooleanCallback {
        override fun onResult(value: Boolean) {
            callback.onResult(value)
        }
    }
}
