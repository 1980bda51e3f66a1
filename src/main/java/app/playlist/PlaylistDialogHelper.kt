/*
 * Builds and shows the dialogs for adding a stream to a user playlist: one lists saved playlists,
 * the other creates a new one of a chosen type. Each button or row hands off to a separate
 * listener object that receives this helper, the stream model and the two optional callbacks.
 * Picking a playlist row runs PlaylistCategoryPicker. It tags the model with that playlist, checks
 * the playlist stream table for an entry of the same user, then inserts and shows a toast. Last it
 * dismisses the dialog and fires onDone before onDismiss. Those listeners reach the database and
 * toast maker through this helper.
 */
package app.playlist

import adapter.PlaylistAdapter
import android.app.Dialog
import android.content.Context
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.inject.DialogDismissListener
import app.ui.ButtonFocusListener
import app.callback.OnDismissCallback
import app.callback.OnDoneCallback
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.xplay.p2plustv.R
import common.MutableRef
import app.auth.ErrorLogger
import app.prefs.AppPrefs
import app.database.StreamDatabase
import recycler.RecyclerViewHelper

/**
 * Helper for the add-to-playlist dialogs.
 */
class PlaylistDialogHelper(
    val streamDataBase: StreamDatabase,
    val toastMaker: ToastMaker
) {

    /**
     * Makes the dialog title-less, with a translucent status bar, a transparent window background
     * so only the layout's own drawing shows, and the bottom-to-top animation style; the caller
     * must still call show.
     */
    fun createDialog(context: Context, layoutRes: Int): Dialog {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layoutRes)
        val window = dialog.window
        window?.apply {
            addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            attributes?.windowAnimations = R.style.DialogAnimationBottomToTop
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        return dialog
    }

    /**
     * Installs a ButtonFocusListener for the button, replacing any focus listener it already had.
     */
    fun attachFocusHighlight(button: Button, context: Context) {
        button.onFocusChangeListener = ButtonFocusListener(button, context)
    }

    /**
     * Builds its dialog directly rather than through createDialog, so it gets no translucent
     * status flag or animation style; if the dialog has no window, nothing is wired or shown.
     */
    fun showCreatePlaylistDialog(
        context: Context,
        model: StreamDataModel,
        onDoneCallback: OnDoneCallback?,
        onDismissCallback: OnDismissCallback?
    ) {
        // shared with the create button so it sees the current spinner choice
        val selectedType = MutableRef<String>()
        // Seeded with the stream's type, which also picks the starting spinner row below.
        selectedType.value = model.streamType

        val dialog = Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.create_new_playlist_alertbox)
        }
        if (dialog.window != null) {
            val btnCreate = dialog.findViewById<Button>(R.id.btn_create)
            val btnCancel = dialog.findViewById<Button>(R.id.btn_cancel)
            val spinner = dialog.findViewById<Spinner>(R.id.spinner)

            // Row order must match the position-to-type mapping in both the setSelection switch
            // and onItemSelected: 0 movie, 1 series, 2 live.
            val categories = ArrayList<String>().apply {
                add(context.getString(R.string.movies))
                add(context.getString(R.string.series))
                add(context.getString(R.string.live))
            }
            spinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, categories).apply {
                setDropDownViewResource(android.R.layout.simple_list_item_1)
            }

            // Any other stream type leaves the spinner on its default row.
            when (selectedType.value) {
                "movie" -> spinner.setSelection(0)
                "series" -> spinner.setSelection(1)
                "live" -> spinner.setSelection(2)
            }

            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                    // Positions outside 0 to 2 fall back to movie, so after any selection the ref
                    // holds one of the three known types.
                    when (pos) {
                        0 -> selectedType.value = "movie"
                        1 -> selectedType.value = "series"
                        2 -> selectedType.value = "live"
                        else -> selectedType.value = "movie"
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }

            btnCancel.setOnClickListener(DialogDismissListener(dialog, 3))

            val etDialogTitle = dialog.findViewById<EditText>(R.id.et_create_playlist)

            btnCreate.setOnClickListener(CreatePlaylistClickListener(
                etDialogTitle,
                context,
                this,
                dialog,
                model,
                selectedType,
                onDoneCallback,
                onDismissCallback
            ))

            // Both buttons get the same listener that attachFocusHighlight installs.
            btnCreate.onFocusChangeListener = ButtonFocusListener(btnCreate, context)
            btnCancel.onFocusChangeListener = ButtonFocusListener(btnCancel, context)

            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()
        }
    }

    /**
     * Wires the new-playlist text and icon to their own listeners with the same model and
     * callbacks, and routes a picked row to PlaylistCategoryPicker.
     */
    fun showPlaylistDialog(
        context: Context,
        model: StreamDataModel,
        onDoneCallback: OnDoneCallback?,
        onDismissCallback: OnDismissCallback?
    ) {
        val dialog = createDialog(context, R.layout.fragment_playlist_dialog)

        // Each lookup is null-checked, so a layout lacking one of these views still shows the
        // dialog with that part unwired.
        val recyclerView = dialog.findViewById<RecyclerView>(R.id.playlist_recyclerView)
        val newPlaylist = dialog.findViewById<TextView>(R.id.tv_new_playlist)
        val createPlaylistIcon = dialog.findViewById<ImageView>(R.id.iv_create_playlist)

        recyclerView?.let { RecyclerViewHelper.setupLayout(LinearLayoutManager.VERTICAL, false, it) }

        newPlaylist?.setOnClickListener(NewPlaylistClickListener(
            dialog,
            this,
            context,
            model,
            onDoneCallback,
            onDismissCallback
        ))
        createPlaylistIcon?.setOnClickListener(CreatePlaylistIconClickListener(
            dialog,
            this,
            context,
            model,
            onDoneCallback,
            onDismissCallback
        ))

        // Passes the stream's type as the filter argument when reading playlist categories.
        val playlistList =
            streamDataBase.getCategories("playlist_category", model.streamType)
        val playlistAdapter = PlaylistAdapter(
            context,
            playlistList,
            PlaylistCategoryPicker(
                streamModel = model,
                dialogHelper = this,
                dialog = dialog,
                onDoneCallback = onDoneCallback,
                onDismissCallback = onDismissCallback
            )
        )

        recyclerView?.adapter = playlistAdapter
        dialog.show()
    }

    /**
     * Handles category selection from the playlist list and adds to playlist.
     */
    private class PlaylistCategoryPicker(
        private val streamModel: StreamDataModel,
        private val dialogHelper: PlaylistDialogHelper,
        private val dialog: Dialog,
        private val onDoneCallback: OnDoneCallback?,
        private val onDismissCallback: OnDismissCallback?
    ) : PlaylistAdapter.OnCategoryClickListener {

        /**
         * Mutates the caller's stream model so the inserted row carries the chosen playlist's name
         * and id; these fields stay set even when the stream turns out to be already added.
         */
        override fun onCategoryClicked(categoryModel: CategoryModel) {
            streamModel.categoryName = categoryModel.categoryName
            streamModel.playlistCategoryId = categoryModel.categoryId

            val isExist = run {
                val streamDataBase = dialogHelper.streamDataBase
                var query: String
                var args: Array<String>
                var cursor: Cursor? = null
                try {
                    // Under the m3u login a series is matched by stream_id like other types; under
                    // any other login it is matched by series_id. Missing prefs fall back to the
                    // api login type and user id -1.
                    if (streamModel.streamType == "series") {
                        val loginType = AppPrefs.prefs?.getString("login_type", "xtream code api") ?: "xtream code api"
                        val userId = AppPrefs.prefs?.getString("userId", "-1") ?: "-1"
                        if (loginType == "xtream code m3u") {
                            query = "SELECT * FROM table_playlist_stream WHERE stream_id=? AND userid=? AND playlist_category_id=?  LIMIT 1"
                            args = arrayOf("${streamModel.streamId}", userId, "${categoryModel.categoryId}")
                        } else {
                            query = "SELECT * FROM table_playlist_stream WHERE series_id=? AND userid=? AND playlist_category_id=? LIMIT 1"
                            args = arrayOf("${streamModel.seriesId}", userId, "${categoryModel.categoryId}")
                        }
                    } else {
                        val userId = AppPrefs.prefs?.getString("userId", "-1") ?: "-1"
                        query = "SELECT * FROM table_playlist_stream WHERE stream_id=? AND userid=? AND playlist_category_id=? LIMIT 1"
                        args = arrayOf("${streamModel.streamId}", userId, "${categoryModel.categoryId}")
                    }
                    // Opens the writable database on first use and caches it on the shared
                    // database object for later calls.
                    if (streamDataBase.database == null) streamDataBase.database =
                        streamDataBase.writableDatabase
                    cursor = streamDataBase.database?.rawQuery(query, args)
                    cursor?.moveToFirst()
                    // Returns from the run block while finally still closes the cursor; any
                    // matching row means the stream is already in this playlist for this user.
                    return@run (cursor?.count ?: 0) > 0
                } catch (e: Exception) {
                    e.printStackTrace()
                    ErrorLogger.logError(streamDataBase, "${e.cause}")
                    ErrorLogger.logException(e)
                } finally {
                    cursor?.close()
                }
                // a failed lookup counts as already added
                true
            }
            // A false insert result shows no toast, but the dialog still closes.
            if (!isExist) {
                val list = ArrayList<StreamDataModel>()
                list.add(streamModel)
                if (dialogHelper.streamDataBase.insertStreams(list, "playlist")) {
                    dialogHelper.toastMaker.showSuccessToast(R.string.added_to_playlist)
                }
            } else {
                dialogHelper.toastMaker.showErrorToast(R.string.already_added)
            }
            // Runs on every path, whether added, already added or failed, dismissing before onDone
            // and then onDismiss.
            dialog.dismiss()
            onDoneCallback?.onDone()
            onDismissCallback?.onDismiss()
        }
    }
}
