/*
 * ActivityComponentImpl implements this with an empty body, so StreamActivity gets nothing
 * injected.
 */
package app.inject;

import com.velbevel.devplayer.activities.StreamActivity;

/**
 * AppInjectorComponent extends this; inject supplies the dependencies of one StreamActivity.
 */
public interface StreamActivityInjector {
    void inject(StreamActivity activity);
}
