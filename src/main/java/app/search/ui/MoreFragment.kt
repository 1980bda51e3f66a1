/*
 * Shows a full-screen list of fixed labels and turns a tapped position into an Intent for the
 * matching screen, or into a logout. The labels in onCreateView and the positions in openItem are
 * linked only by their order, so adding or moving a row means changing both in step.
 */
package app.search.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import app.ui.PlayerUtils
import com.velbevel.devplayer.activities.BackUpActivity
import com.velbevel.devplayer.activities.DashboardActivity
import com.velbevel.devplayer.activities.EditProfileActivity
import com.velbevel.devplayer.activities.ImportActivity
import com.velbevel.devplayer.activities.LogActivity
import com.velbevel.devplayer.activities.MultiUserActivity
import com.velbevel.devplayer.activities.ParentalControlActivity
import com.velbevel.devplayer.activities.PlayerSelectionActivity
import com.velbevel.devplayer.activities.SettingActivity
import com.velbevel.devplayer.activities.ShowExternalPlayerListActivity
import com.velbevel.devplayer.activities.ThemeActivity
import com.xplay.p2plustv.R

/** The "more" section and the drawer: links to the app's other screens. */
class MoreFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Only the first and the second-to-last labels come from string resources; the others are
        // literal text.
        val items = listOf(
            getString(R.string.settings), "Themes", "Backup", "Users", "External players",
            "Refresh movies", "Refresh series", "Refresh account", "Edit profile", "Live player",
            getString(R.string.parental_control), "Logout"
        )
        // The list is built in code with no layout file and fills its parent in both directions.
        val list = ListView(requireContext())
        list.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, items)
        // Only the row position reaches openItem; the label text itself is never read.
        list.setOnItemClickListener { _, _, position, _ -> openItem(position) }
        return list
    }

    /**
     * Positions 0 to 10 each map to one activity. Any other position, which here is the final
     * Logout row, calls PlayerUtils.logoutUser and returns without launching anything.
     */
    private fun openItem(position: Int) {
        val activity = requireActivity()
        val intent = when (position) {
            0 -> Intent(activity, SettingActivity::class.java)
            1 -> Intent(activity, ThemeActivity::class.java)
            2 -> Intent(activity, BackUpActivity::class.java)
            3 -> Intent(activity, MultiUserActivity::class.java)
            4 -> Intent(activity, ShowExternalPlayerListActivity::class.java)
            // The movie refresh row and the series refresh row open the same ImportActivity and
            // differ only in the refreshType extra string.
            5 -> Intent(activity, ImportActivity::class.java).putExtra("refreshType", " drop only movie")
            6 -> Intent(activity, ImportActivity::class.java).putExtra("refreshType", "drop only series")
            // Refreshing the account opens the login screen with the refresh_account flag set, not
            // ImportActivity.
            7 -> Intent(activity, LogActivity::class.java).putExtra("refresh_account", true)
            8 -> Intent(activity, EditProfileActivity::class.java)
            9 -> Intent(activity, PlayerSelectionActivity::class.java)
            10 -> Intent(activity, ParentalControlActivity::class.java)
            else -> return PlayerUtils.logoutUser(activity)
        }
        // Results come back to the dashboard, which refreshes the live/playlist tabs on RESULT_OK.
        if (activity is DashboardActivity) activity.activityResultLauncher.launch(intent) else startActivity(intent)
    }
}
