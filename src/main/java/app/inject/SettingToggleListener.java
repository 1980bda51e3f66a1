/*
 * Saves the checked state of live-stream and playback switches as boolean preferences, with one
 * shared static instance per setting. Each instance carries a type code, and onCheckedChanged uses
 * it to choose the key, writes isChecked through AppPrefs.editor and applies it. If that editor is
 * null, nothing is stored. The hide-all-live-categories toggle also clears LiveCache's cached
 * data.
 */
package app.inject;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import app.cache.LiveCache;
import app.prefs.AppPrefs;

public final class SettingToggleListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * These are stateless apart from the type code, so one instance can be shared by every switch
     * for its setting.
     */
    public static final SettingToggleListener hideItemCountsListener;
    public static final SettingToggleListener openSlesListener;
    public static final SettingToggleListener autoPlayListener;
    public static final SettingToggleListener hideFavLiveListener;
    public static final SettingToggleListener hideAllLiveCatListener;
    public static final SettingToggleListener hideLiveNameListener;
    public static final SettingToggleListener hideFavSeriesListener;
    public static final SettingToggleListener hideRecentWatchLiveListener;

    /**
     * 0 to 6 pick specific keys; 7 and every unlisted value take the default branch.
     */
    public final int type;

    static {
        hideItemCountsListener = new SettingToggleListener(0);
        openSlesListener = new SettingToggleListener(1);
        autoPlayListener = new SettingToggleListener(2);
        hideFavLiveListener = new SettingToggleListener(3);
        hideAllLiveCatListener = new SettingToggleListener(4);
        hideLiveNameListener = new SettingToggleListener(5);
        hideFavSeriesListener = new SettingToggleListener(6);
        hideRecentWatchLiveListener = new SettingToggleListener(7);
    }

    public SettingToggleListener(int type) {
        this.type = type;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Holds a local copy of the static editor. It is read again before apply, so each use is
        // null-checked on its own.
        SharedPreferences.Editor editor;
        switch (type) {
            case 0:
                // Example: hideItemCountsListener on a switch that is turned off stores
                // hideItemCounts = false.
                editor = AppPrefs.editor;
                if (editor != null) {
                    editor.putBoolean("hideItemCounts", isChecked);
                }
                editor = AppPrefs.editor;
                if (editor != null) {
                    // apply updates the in-memory preferences immediately and writes to disk in
                    // the background.
                    editor.apply();
                }
                break;

            case 1:
                editor = AppPrefs.editor;
                if (editor != null) {
                    // The key keeps this exact mixed-case spelling, and readers must use OpenSLES
                    // to find the value.
                    editor.putBoolean("OpenSLES", isChecked);
                }
                editor = AppPrefs.editor;
                if (editor != null) {
                    editor.apply();
                }
                break;

            case 2:
                editor = AppPrefs.editor;
                if (editor != null) {
                    editor.putBoolean("auto_play", isChecked);
                }
                editor = AppPrefs.editor;
                if (editor != null) {
                    editor.apply();
                }
                break;

            case 3:
                editor = AppPrefs.editor;
                if (editor != null) {
                    editor.putBoolean("hideFavLive", isChecked);
                }
                editor = AppPrefs.editor;
                if (editor != null) {
                    editor.apply();
                }
                break;

            case 4:
                editor = AppPrefs.editor;
                if (editor != null) {
                    editor.putBoolean("hideAllLiveCat", isChecked);
                }
                editor = AppPrefs.editor;
                if (editor != null) {
                    editor.apply();
                }
                // Clears the cached live data whether or not the preference write happened, so a
                // null editor still clears the cache.
                LiveCache.cached = null;
                break;

            case 5:
                editor = AppPrefs.editor;
                if (editor != null) {
                    editor.putBoolean("isHideLiveName", isChecked);
                }
                editor = AppPrefs.editor;
                if (editor != null) {
                    editor.apply();
                }
                break;

            case 6:
                editor = AppPrefs.editor;
                if (editor != null) {
                    // Type 6 stores hideFavSeries, a series key, through this listener.
                    editor.putBoolean("hideFavSeries", isChecked);
                }
                editor = AppPrefs.editor;
                if (editor != null) {
                    editor.apply();
                }
                break;

            // Type 7 and any out-of-range code store hideRecentWatchLive.
            default: // 7 and any other type
                editor = AppPrefs.editor;
                if (editor != null) {
                    editor.putBoolean("hideRecentWatchLive", isChecked);
                }
                editor = AppPrefs.editor;
                if (editor != null) {
                    editor.apply();
                }
                break;
        }
    }
}
