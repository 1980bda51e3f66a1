/*
 * Runs when the create button is clicked: it checks the typed name, stores a new playlist
 * category, adds the stream under it, then closes the dialog and calls back. selectedType is a
 * shared reference, so the type read is the one selected at click time, not at construction.
 */
package app.playlist

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.EditText
import app.callback.OnDismissCallback
import app.callback.OnDoneCallback
import app.prefs.AppPrefs
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.xplay.p2plustv.R
import common.MutableRef

/** Creates a playlist named by [title] for the chosen stream type and puts the stream in it. */
class CreatePlaylistClickListener(
    private val title: EditText,
    private val context: Context,
    private val helper: PlaylistDialogHelper,
    private val dialog: Dialog,
    private val model: StreamDataModel,
    private val selectedType: MutableRef<String>,
    private val onDone: OnDoneCallback?,
    private val onDismiss: OnDismissCallback?
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val name = title.text.toString().trim()
        // A blank or whitespace-only name keeps the dialog open and puts focus back on the field.
        if (name.isEmpty()) {
            title.requestFocus()
            return
        }
        val category = CategoryModel()
        // The id is the click time in epoch milliseconds, as text.
        category.categoryId = System.currentTimeMillis().toString()
        category.categoryName = name
        category.categoryType = selectedType.value
        // Falls back to "-1" when prefs are not open or no id is stored, the same default
        // AppPrefs.userId uses.
        category.playlistId = AppPrefs.prefs?.getString("userId", "-1") ?: "-1"
        helper.streamDataBase.insertCategories(arrayListOf(category), "playlist_category", true)
        // The caller's model is changed in place, so after this it carries the new playlist's name
        // and id.
        model.categoryName = name
        model.playlistCategoryId = category.categoryId
        // The success toast shows only when insertStreams returns true; the dialog still closes
        // and both callbacks run either way, onDone before onDismiss.
        if (helper.streamDataBase.insertStreams(arrayListOf(model), "playlist")) {
            helper.toastMaker.showSuccessToast(R.string.added_to_playlist)
        }
        dialog.dismiss()
        onDone?.onDone()
        onDismiss?.onDismiss()
    }
}
