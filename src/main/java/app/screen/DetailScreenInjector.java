/*
 * Injection contract for the movie detail screen; the implementing component receives the activity
 * instance and fills its dependencies.
 */
package app.screen;

import com.velbevel.devplayer.activities.MovieDetailActivity;

/**
 * AppInjectorComponent extends this; inject supplies the dependencies of one MovieDetailActivity.
 */
public interface DetailScreenInjector {
    void inject(MovieDetailActivity activity);
}
