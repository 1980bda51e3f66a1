/*
 * Builds the app's AlertDialogs (exit, category choice, PIN check and confirmation) and bare
 * Dialogs from a layout, and records a live stream by copying its bytes to a file. Results reach
 * callers only through TaskCallback or CategoryListener from the button handlers, after the user
 * answers, never as return values. The state of a recording is kept only in the
 * recording_current_status preference.
 */
package app.ui

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.InputType
import android.view.Window
import android.widget.EditText
import app.callback.TaskCallback
import app.database.ParentalControlDatabase
import app.inject.AppComponent
import app.inject.CategoryListener
import app.inject.Toasts
import app.prefs.AppPrefs
import com.velbevel.devplayer.models.StreamDataModel
import java.io.File
import java.net.URL
import dagger.hilt.internal.GeneratedComponentManager
import kotlin.concurrent.thread

/** Dialogs of the dashboard and the stream menu, and live recording. */
object RecordingManager {

    fun confirmExit(activity: Activity) {
        AlertDialog.Builder(activity)
            .setMessage("Exit?")
            .setPositiveButton(android.R.string.ok) { _, _ -> activity.finishAffinity() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /** Lists the categories of [type]; the choice is kept under "category_<section>" for the lists. */
    fun showCategoryPicker(activity: Activity, type: String, listener: CategoryListener) {
        val component = (activity.application as GeneratedComponentManager<*>).generatedComponent() as AppComponent
        // Categories are fetched synchronously from the stream database through the Hilt
        // application component before the dialog is built.
        val list = component.streamDatabaseProvider.get().getCategories(type, "all")
        // "All" takes row 0, so the category at index i appears at row i+1.
        val names = arrayOf("All") + list.map { it.categoryName ?: "" }
        AlertDialog.Builder(activity).setItems(names) { _, which ->
            val id = if (which == 0) "-1" else list[which - 1].categoryId
            // A type such as "movie_category" is stored as category_movie, the key
            // StreamListFragment reads for the movie section. A type without that suffix is used
            // as it is.
            AppPrefs.editor?.putString("category_" + type.removeSuffix("_category"), id)?.apply()
            listener.onCategorySelected(id, names[which])
        }.show()
    }

    /** Asks for the parental PIN; onAccept when it matches the stored one, else onReject. */
    fun verifyPin(context: Context?, db: ParentalControlDatabase, pin: String, callback: TaskCallback) {
        // A null context returns before any dialog exists, so neither callback runs.
        val input = EditText(context ?: return)
        input.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        // Dismissing with Back or by touching outside calls neither onAccept nor onReject.
        AlertDialog.Builder(context).setTitle("PIN").setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                if (input.text.toString() == db.getPin(pin)) callback.onAccept() else {
                    Toasts.show("Wrong PIN", 3000, 3)
                    callback.onReject()
                }
            }
            .setNegativeButton(android.R.string.cancel) { _, _ -> callback.onReject() }
            .show()
    }

    fun createDialog(activity: Activity, layoutRes: Int): Dialog {
        val dialog = Dialog(activity)
        // requestWindowFeature must come before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layoutRes)
        // The transparent window background lets the layout's own shapes and corners show.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    fun showConfirmDialog(context: Context, title: String?, msg: String?, callback: TaskCallback) {
        // A null msg falls back to a default question. Dismissing with Back calls neither
        // onSuccess nor onFailure.
        AlertDialog.Builder(context).setTitle(title).setMessage(msg ?: "Are you sure?")
            .setPositiveButton(android.R.string.ok) { _, _ -> callback.onSuccess() }
            .setNegativeButton(android.R.string.cancel) { _, _ -> callback.onFailure() }
            .show()
    }

    /** Saves the live stream to the app's recordings folder; the status stays "processing" until it ends. */
    fun startRecording(context: Context, model: StreamDataModel) {
        // Uses the playback URL, so a model with its own url records from that source.
        val url = PlayerUtils.streamUrl(model)
        // The file name joins streamId and the start time in milliseconds, giving for example
        // 42_<millis>.ts.
        val file = File(context.getExternalFilesDir("recordings"), "${model.streamId}_${System.currentTimeMillis()}.ts")
        // The status is set before the thread starts, so it reads "processing" at once.
        AppPrefs.editor?.putString("recording_current_status", "processing")?.apply()
        Toasts.show("Recording started", 2000, 1)
        // The copy runs on its own thread and ends only when the input stream ends or fails.
        thread {
            try {
                URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Cleared whether the copy finished or failed, because the catch swallows every
            // Exception.
            AppPrefs.editor?.putString("recording_current_status", "")?.apply()
        }
    }

    /** True once the guide (EPG) has been imported. */
    fun isEpgImported(): Boolean = AppPrefs.prefs?.getBoolean("epg_api_status", false) ?: false
}
