/*
 * Gives the icon the same behaviour as the new-playlist button by subclassing it unchanged: the
 * current dialog closes and the create-playlist dialog opens for the same stream and callbacks.
 */
package app.playlist

import android.app.Dialog
import android.content.Context
import app.callback.OnDismissCallback
import app.callback.OnDoneCallback
import com.velbevel.devplayer.models.StreamDataModel

class CreatePlaylistIconClickListener(
    dialog: Dialog,
    helper: PlaylistDialogHelper,
    context: Context,
    model: StreamDataModel,
    onDone: OnDoneCallback?,
    onDismiss: OnDismissCallback?
) : NewPlaylistClickListener(dialog, helper, context, model, onDone, onDismiss)
