/*
 * Any click on the view it is set on dismisses the held dialog.
 */
package ui

import android.app.Dialog
import android.view.View

/** Closes the dialog (kind 0 is the only kind). */
class DialogClickListener(val dialog: Dialog, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) = dialog.dismiss()
}
