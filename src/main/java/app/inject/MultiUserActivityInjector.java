/*
 * ActivityComponentImpl implements this with an empty body, so the multi-user screen gets nothing
 * injected.
 */
package app.inject;

import com.velbevel.devplayer.activities.MultiUserActivity;

/**
 * AppInjectorComponent extends this; inject supplies the dependencies of one MultiUserActivity.
 */
public interface MultiUserActivityInjector {
    void inject(MultiUserActivity activity);
}
