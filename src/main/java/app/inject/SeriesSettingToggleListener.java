/*
 * Writes the checked state of series and general settings switches into shared preferences, one
 * boolean key per listener. Nine shared static instances differ only in an integer type code, and
 * onCheckedChanged switches on that code to pick the key. Every write goes through the static
 * AppPrefs.editor and is followed by apply, so the value is saved without blocking. When that
 * editor is null, the toggle is dropped without error. One code also clears the cached series
 * data.
 */
package app.inject;

import android.widget.CompoundButton;

import app.cache.SeriesCache;
import app.prefs.AppPrefs;

public final class SeriesSettingToggleListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * These are ready-made instances to attach directly to switches. Apart from the type code they
     * hold no state, so one instance can serve any number of buttons.
     */
    public static final SeriesSettingToggleListener subTitleListener;
    public static final SeriesSettingToggleListener autoDataUpdateListener;
    public static final SeriesSettingToggleListener hideEpgListener;
    public static final SeriesSettingToggleListener resumeListener;
    public static final SeriesSettingToggleListener seriesTypeListener;
    public static final SeriesSettingToggleListener hideAllSeriesCatListener;
    public static final SeriesSettingToggleListener isHideSeriesNameListener;
    public static final SeriesSettingToggleListener hideUnCategoryMovieListener;
    public static final SeriesSettingToggleListener hideRecentWatchSeriesListener;

    /**
     * Chooses the preference key in onCheckedChanged: 0 to 7 map to specific keys, and 8 or any
     * other value falls to the default branch.
     */
    public final int type;

    static {
        subTitleListener = new SeriesSettingToggleListener(0);
        autoDataUpdateListener = new SeriesSettingToggleListener(1);
        hideEpgListener = new SeriesSettingToggleListener(2);
        resumeListener = new SeriesSettingToggleListener(3);
        seriesTypeListener = new SeriesSettingToggleListener(4);
        hideAllSeriesCatListener = new SeriesSettingToggleListener(5);
        isHideSeriesNameListener = new SeriesSettingToggleListener(6);
        hideUnCategoryMovieListener = new SeriesSettingToggleListener(7);
        hideRecentWatchSeriesListener = new SeriesSettingToggleListener(8);
    }

    public SeriesSettingToggleListener(int type) {
        this.type = type;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (type) {
            case 0:
                // The editor is a static field read again before the put and again before apply,
                // so each use has its own null check.
                if (AppPrefs.editor != null) {
                    AppPrefs.editor.putBoolean("subTitleEnable", isChecked);
                }
                if (AppPrefs.editor != null) {
                    // apply puts the change into the in-memory preferences at once and writes it
                    // to disk in the background.
                    AppPrefs.editor.apply();
                }
                break;

            case 1:
                if (AppPrefs.editor != null) {
                    AppPrefs.editor.putBoolean("autoDataUpdateEnable", isChecked);
                }
                if (AppPrefs.editor != null) {
                    AppPrefs.editor.apply();
                }
                break;

            case 2:
                if (AppPrefs.editor != null) {
                    AppPrefs.editor.putBoolean("hideEpg", isChecked);
                }
                if (AppPrefs.editor != null) {
                    AppPrefs.editor.apply();
                }
                break;

            case 3:
                if (AppPrefs.editor != null) {
                    AppPrefs.editor.putBoolean("resumeEnable", isChecked);
                }
                if (AppPrefs.editor != null) {
                    AppPrefs.editor.apply();
                }
                break;

            case 4:
                if (AppPrefs.editor != null) {
                    AppPrefs.editor.putBoolean("seriesType", isChecked);
                }
                if (AppPrefs.editor != null) {
                    AppPrefs.editor.apply();
                }
                break;

            case 5:
                if (AppPrefs.editor != null) {
                    AppPrefs.editor.putBoolean("hideAllSeriesCat", isChecked);
                }
                if (AppPrefs.editor != null) {
                    AppPrefs.editor.apply();
                }
                // Clears the cached series data held in SeriesCache. This runs even when the
                // editor is null and nothing was saved.
                SeriesCache.cached = null;
                break;

            case 6:
                if (AppPrefs.editor != null) {
                    AppPrefs.editor.putBoolean("isHideSeriesName", isChecked);
                }
                if (AppPrefs.editor != null) {
                    AppPrefs.editor.apply();
                }
                break;

            case 7:
                if (AppPrefs.editor != null) {
                    AppPrefs.editor.putBoolean("hideUnCategoryMovieEnable", isChecked);
                }
                if (AppPrefs.editor != null) {
                    AppPrefs.editor.apply();
                }
                break;

            // Type 8 lands here, as would any code outside 0 to 8, writing hideRecentWatchSeries.
            default: // 8 and any other type
                if (AppPrefs.editor != null) {
                    AppPrefs.editor.putBoolean("hideRecentWatchSeries", isChecked);
                }
                if (AppPrefs.editor != null) {
                    AppPrefs.editor.apply();
                }
                break;
        }
    }
}
