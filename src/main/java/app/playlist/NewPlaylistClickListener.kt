/*
 * Click handler that swaps one dialog for another; it is open so that other click targets, such as
 * the icon listener, reuse it by subclassing.
 */
package app.playlist

import android.app.Dialog
import android.content.Context
import android.view.View
import app.callback.OnDismissCallback
import app.callback.OnDoneCallback
import com.velbevel.devplayer.models.StreamDataModel

/** Closes the playlist list and opens the create-playlist dialog for the same stream. */
open class NewPlaylistClickListener(
    private val dialog: Dialog,
    private val helper: PlaylistDialogHelper,
    private val context: Context,
    private val model: StreamDataModel,
    private val onDone: OnDoneCallback?,
    private val onDismiss: OnDismissCallback?
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Dismissing first leaves only the create dialog on screen; the model and both callbacks
        // pass through unchanged.
        dialog.dismiss()
        helper.showCreatePlaylistDialog(context, model, onDone, onDismiss)
    }
}
