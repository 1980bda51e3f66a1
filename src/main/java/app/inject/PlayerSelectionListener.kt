/*
 * Saves the player picked in a spinner: each selection turns the shown item white and writes that
 * entry's app name and package name to the live-player preference keys.
 */
package app.inject

import android.graphics.Color
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import com.velbevel.devplayer.activities.PlayerSelectionActivity
import com.velbevel.devplayer.models.ExternalPlayerModelClass
import app.prefs.AppPrefs

class PlayerSelectionListener(val activity: PlayerSelectionActivity) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        try {
            // A null parent or a first child that is not a TextView makes this cast throw; the
            // catch only logs it, and the choice is still saved below.
            val selectedView = parent?.getChildAt(0) as TextView
            selectedView.setTextColor(Color.WHITE)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // position indexes externalPlayerList directly, so the list must stay in the spinner's
        // order; with a null editor nothing is stored.
        val model: ExternalPlayerModelClass = activity.externalPlayerList[position]
        AppPrefs.editor?.apply {
            putString("live_player_name", model.appName)
            putString("live_player_package_name", model.packageName)
            apply()
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) = Unit
}
