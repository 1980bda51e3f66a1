/*
 * ActivityComponentImpl implements this with an empty body, so the external player list screen
 * gets nothing injected.
 */
package app.inject;

import com.velbevel.devplayer.activities.ShowExternalPlayerListActivity;

/**
 * AppInjectorComponent extends this; inject supplies the dependencies of one ShowExternalPlayerListActivity.
 */
public interface ExternalPlayerListComponent {
    void inject(ShowExternalPlayerListActivity activity);
}
