/*
 * Shared dialog button handler that only dismisses the dialog, whatever button fired.
 */
package app.inject

import android.content.DialogInterface

object NoButtonClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
}
