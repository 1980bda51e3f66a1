/*
 * Switch handlers for movie and listing settings. Each shared instance writes the switch's new
 * checked state to its preference key as soon as the user flips it. The hideAllMovieCat switch
 * also drops the cached movie list so that the new value takes effect.
 */
package app.inject;

import android.widget.CompoundButton;

import app.cache.MovieCache;
import app.prefs.AppPrefs;

/**
 * Stateless, so the shared static instances can serve many switches. Each instance writes the
 * boolean preference named by its key.
 */
public final class MovieSettingToggleListener implements CompoundButton.OnCheckedChangeListener {
    public static final MovieSettingToggleListener hideUnCategoryLiveEnableToggle = new MovieSettingToggleListener("hideUnCategoryLiveEnable");
    public static final MovieSettingToggleListener hideRecentWatchMovieToggle = new MovieSettingToggleListener("hideRecentWatchMovie");
    public static final MovieSettingToggleListener movieTypeToggle = new MovieSettingToggleListener("movieType");
    public static final MovieSettingToggleListener hideAllMovieCatToggle = new MovieSettingToggleListener("hideAllMovieCat");
    public static final MovieSettingToggleListener isHideMovieNameToggle = new MovieSettingToggleListener("isHideMovieName");
    public static final MovieSettingToggleListener openGlPixelFormatToggle = new MovieSettingToggleListener("openGLPixelFormat");
    public static final MovieSettingToggleListener hideParentalLockedCatToggle = new MovieSettingToggleListener("hideParentalLockedCat");

    /**
     * The key names both the preference that is written and the check that decides whether the
     * movie cache is cleared.
     */
    public final String key;

    public MovieSettingToggleListener(String key) {
        this.key = key;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // While the editor is still null the value is not saved, but the cache check below still
        // runs.
        if (AppPrefs.editor != null) {
            AppPrefs.editor.putBoolean(key, isChecked).apply();
        }
        // Like hideAllLiveCat and hideAllSeriesCat, the movie list is rebuilt with the new value.
        if (key.equals("hideAllMovieCat")) {
            // Clearing the cache makes the next read rebuild the movie list. Every other key
            // leaves the cache as it is.
            MovieCache.cached = null;
        }
    }
}
