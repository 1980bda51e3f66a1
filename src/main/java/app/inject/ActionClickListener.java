/*
 * Handles a click on the settings screen. For one action code it stores the trimmed text of the
 * EPG URL field in the shared preferences.
 */
package app.inject;

import android.view.View;
import android.widget.EditText;

import app.prefs.AppPrefs;
import com.velbevel.devplayer.activities.SettingActivity;
import com.xplay.p2plustv.R;

/**
 * Action 7 saves the EPG URL typed on the settings screen under "epg_url".
 */
public final class ActionClickListener implements View.OnClickListener {
    public final SettingActivity activity;
    public final int action;

    public ActionClickListener(SettingActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        EditText editText = (EditText) activity.findCachedView(R.id.editTextEpgUrl);
        // Nothing is written when the field is missing, when the preference editor is still null,
        // or when the action is any code other than 7.
        if (action == 7 && editText != null && AppPrefs.editor != null) {
            // Trimming drops surrounding spaces, so " abc " is stored as "abc". apply updates the
            // in-memory value at once and writes to disk in the background.
            AppPrefs.editor.putString("epg_url", editText.getText().toString().trim()).apply();
        }
    }
}
