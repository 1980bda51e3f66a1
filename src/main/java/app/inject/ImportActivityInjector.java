/*
 * Declares one method through which a component injects an ImportActivity.
 */
package app.inject;

import com.velbevel.devplayer.activities.ImportActivity;

public interface ImportActivityInjector {
    void inject(ImportActivity activity);
}
