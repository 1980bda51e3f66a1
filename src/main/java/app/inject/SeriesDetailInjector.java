/*
 * ActivityComponentImpl implements this by giving the series screen a new PlaylistDialogHelper.
 */
package app.inject;

import com.velbevel.devplayer.activities.SeriesDetailActivity;

/**
 * AppInjectorComponent extends this; inject supplies the dependencies of one SeriesDetailActivity.
 */
public interface SeriesDetailInjector {
    void inject(SeriesDetailActivity activity);
}
