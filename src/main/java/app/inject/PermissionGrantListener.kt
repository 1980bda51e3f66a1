/*
 * Dialog button handler that opens the system app-details page for this package and expects the
 * result in the detail activity under request code 101.
 */
package app.inject

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.velbevel.devplayer.activities.MovieDetailActivity

/** Opens the app's system settings; coming back (request 101) checks the permissions again. */
class PermissionGrantListener(val activity: MovieDetailActivity, val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The URI has the form package:<own package name>, which tells the settings page which app
        // to show.
        activity.startActivityForResult(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", activity.packageName, null)), 101)
    }
}
