/*
 * Declares one method that injects dependencies into an AddedExternalPlayerActivity.
 */
package app.inject;

import com.velbevel.devplayer.activities.AddedExternalPlayerActivity;

public interface AddedExternalPlayerInjector {
    void inject(AddedExternalPlayerActivity activity);
}
