/*
 * Saves the theme chosen in a radio group as an integer preference, then recreates the owning
 * activity so the choice takes effect. The theme-changed flag is set first, even when no editor
 * exists to save the choice.
 */
package app.inject;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

import app.prefs.AppPrefs;
import app.ui.AppFlags;
import com.velbevel.devplayer.activities.ThemeActivity;
import com.xplay.p2plustv.R;

public final class ThemeSelectListener implements RadioGroup.OnCheckedChangeListener {
    public final ThemeActivity activity;

    public ThemeSelectListener(ThemeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        AppFlags.isThemeChanged = true;

        SharedPreferences.Editor editor;
        switch (checkedId) {
            // The four radio buttons map to themes 2 to 5. Any other id, including -1 when the
            // group's selection is cleared, saves theme 1.
            case R.id.radio_theme2:
                editor = AppPrefs.editor;
                if (editor != null) {
                    editor.putInt("themes", 2);
                }
                break;

            case R.id.radio_theme3:
                editor = AppPrefs.editor;
                if (editor != null) {
                    editor.putInt("themes", 3);
                }
                break;

            case R.id.radio_theme4:
                editor = AppPrefs.editor;
                if (editor != null) {
                    editor.putInt("themes", 4);
                }
                break;

            case R.id.radio_theme5:
                editor = AppPrefs.editor;
                if (editor != null) {
                    editor.putInt("themes", 5);
                }
                break;

            default:
                editor = AppPrefs.editor;
                if (editor != null) {
                    editor.putInt("themes", 1);
                }
                break;
        }

        editor = AppPrefs.editor;
        if (editor != null) {
            editor.apply();
        }

        // Runs after apply, so the new value is already in the in-memory preferences when the
        // activity is rebuilt.
        activity.recreate();
    }
}
