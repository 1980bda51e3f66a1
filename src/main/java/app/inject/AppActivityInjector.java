/*
 * Declares one method through which a component injects an AppActivity.
 */
package app.inject;

import com.velbevel.devplayer.activities.AppActivity;

public interface AppActivityInjector {
    void inject(AppActivity activity);
}
