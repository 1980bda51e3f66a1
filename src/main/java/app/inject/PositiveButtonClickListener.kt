/*
 * Dialog button handler that ignores which button fired and calls the detail activity's permission
 * check.
 */
package app.inject

import android.content.DialogInterface
import com.velbevel.devplayer.activities.MovieDetailActivity

/** "Yes" on the download question: check the storage permissions, then download. */
class PositiveButtonClickListener(val activity: MovieDetailActivity, val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = activity.checkPermissions()
}
