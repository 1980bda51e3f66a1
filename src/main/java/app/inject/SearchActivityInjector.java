/*
 * ActivityComponentImpl implements this with an empty body, so SearchActivity gets nothing
 * injected.
 */
package app.inject;

import com.velbevel.devplayer.activities.SearchActivity;

/**
 * AppInjectorComponent extends this; inject supplies the dependencies of one SearchActivity.
 */
public interface SearchActivityInjector {
    void inject(SearchActivity activity);
}
