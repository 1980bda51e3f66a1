/*
 * ActivityComponentImpl implements this with an empty body, so LogActivity gets nothing injected.
 */
package app.inject;

import com.velbevel.devplayer.activities.LogActivity;

/**
 * AppInjectorComponent extends this; inject supplies the dependencies of one LogActivity.
 */
public interface LogActivityInjector {
    void inject(LogActivity activity);
}
