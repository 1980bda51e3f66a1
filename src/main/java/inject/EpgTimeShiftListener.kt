/*
 * Writes each spinner selection straight to the preferences.
 */
package inject

import android.view.View
import android.widget.AdapterView
import app.prefs.AppPrefs
import com.velbevel.devplayer.activities.SettingActivity

/**
 * Stores the chosen item of epg_time_shift_array ("-12" to "+12") under "epg_time_shift".
 */
class EpgTimeShiftListener(val activity: SettingActivity) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // The stored string is the item's own text, such as "+2". A null editor stores nothing,
        // and clearing the selection keeps the old value.
        AppPrefs.editor?.putString("epg_time_shift", parent.getItemAtPosition(position).toString())?.apply()
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
    }
}
