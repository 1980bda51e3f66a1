/*
 * ActivityComponentImpl implements this with an empty body, so a BackUpActivity receives nothing
 * from the graph.
 */
package app.inject;

import com.velbevel.devplayer.activities.BackUpActivity;

/**
 * AppInjectorComponent extends this; inject supplies the dependencies of one BackUpActivity.
 */
public interface BackUpActivityInjector {
    void inject(BackUpActivity activity);
}
