/*
 * Click handler for the settings screen's user-agent row. Action type 0 closes the screen, and
 * every other value saves the field's text.
 */
package app.inject

import android.view.View
import android.widget.EditText
import app.prefs.AppPrefs
import com.velbevel.devplayer.activities.SettingActivity
import com.xplay.p2plustv.R

/**
 * actionType 1 saves the user agent under "userAgent"; 0 closes the settings screen.
 */
class UserAgentClickListener(val activity: SettingActivity, val actionType: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        if (actionType == 0) {
            activity.finish()
        } else {
            // Returns without saving when the field is missing. The text is stored untrimmed, and
            // nothing is saved while the editor is null.
            val text = (activity.findCachedView(R.id.editTextUserAgent) as EditText?)?.text?.toString() ?: return
            AppPrefs.editor?.putString("userAgent", text)?.apply()
        }
    }
}
