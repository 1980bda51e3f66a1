/*
 * Switch handlers for general settings. Each shared instance stores the switch's new checked state
 * under its preference key as soon as the user flips it. The static fields are the instances that
 * screens attach, and nothing else is kept per switch.
 */
package app.inject;

import android.widget.CompoundButton;

import app.prefs.AppPrefs;

/**
 * Stateless, so the shared static instances can serve many switches. Each instance writes the
 * boolean preference named by its key.
 */
public final class GeneralSettingToggleListener implements CompoundButton.OnCheckedChangeListener {
    public static final GeneralSettingToggleListener hideFavMovieToggle = new GeneralSettingToggleListener("hideFavMovie");
    public static final GeneralSettingToggleListener hideUnCategorySeriesToggle = new GeneralSettingToggleListener("hideUnCategorySeriesEnable");
    public static final GeneralSettingToggleListener liveTypeToggle = new GeneralSettingToggleListener("live_type");
    public static final GeneralSettingToggleListener autoPlayLiveChannelToggle = new GeneralSettingToggleListener("auto_play_live_channel");
    public static final GeneralSettingToggleListener hideLiveTvToggle = new GeneralSettingToggleListener("hideLiveTv");
    public static final GeneralSettingToggleListener autoBootToggle = new GeneralSettingToggleListener("autoBootEnable");
    public static final GeneralSettingToggleListener hideEpgProgressbarToggle = new GeneralSettingToggleListener("hideEpgProgressbar");
    public static final GeneralSettingToggleListener redirectionCastToggle = new GeneralSettingToggleListener("isRedirectionCastEnable");

    /**
     * This key is written on every change. Two switches sharing one instance overwrite the same
     * preference.
     */
    public final String key;

    public GeneralSettingToggleListener(String key) {
        this.key = key;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // AppPrefs.editor is read on each change. While it is still null the flip is not saved, so
        // the switch and the stored value disagree until a later change.
        if (AppPrefs.editor != null) {
            // apply updates the in-memory value at once and writes to disk in the background, so
            // after a quick on-off flip the last value wins.
            AppPrefs.editor.putBoolean(key, isChecked).apply();
        }
    }
}
