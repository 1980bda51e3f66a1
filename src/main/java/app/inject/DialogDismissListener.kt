/*
 * Click handler that closes the captured dialog, whatever view was clicked.
 */
package app.inject

import android.app.Dialog
import android.view.View

class DialogDismissListener(private val dialog: Dialog, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) = dialog.dismiss()
}
