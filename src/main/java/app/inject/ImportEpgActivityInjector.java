/*
 * Declares one method through which a component injects an ImportEPGActivity.
 */
package app.inject;

import com.velbevel.devplayer.activities.ImportEPGActivity;

public interface ImportEpgActivityInjector {
    void inject(ImportEPGActivity activity);
}
