/*
 * Asks the user to confirm a deletion in an alert dialog and runs the given callback only when OK
 * is pressed; Cancel just closes it.
 */
package app.dialog

import android.app.AlertDialog
import android.content.Context
import app.listener.VoidCallback

object DeleteConfirm {
    fun show(context: Context, onYes: VoidCallback) {
        AlertDialog.Builder(context)
            .setMessage("Delete?")
            .setPositiveButton(android.R.string.ok) { _, _ -> onYes.call() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
