/*
 * Keeps at most one dialog in a static field, so show and hide can be called from any screen.
 */
package helpers

import android.app.Activity
import android.app.Dialog
import android.widget.ProgressBar

/**
 * One shared, non-cancelable progress dialog. show replaces any dialog still open.
 */
object ProgressDialogHelper {

    private var dialog: Dialog? = null

    @JvmStatic
    fun show(activity: Activity) {
        hide()
        dialog = Dialog(activity).apply {
            setContentView(ProgressBar(activity))
            setCancelable(false)
            show()
        }
    }

    @JvmStatic
    fun hide() {
        dialog?.dismiss()
        // Clearing the field drops the reference to the dismissed dialog and its activity.
        dialog = null
    }
}
