/*
 * Runnable that dismisses its dialog, for posting to a view or handler.
 */
package ui

import android.app.Dialog

class DismissDialog(val dialog: Dialog) : Runnable {
    override fun run() = dialog.dismiss()
}
