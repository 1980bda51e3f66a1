/*
 * ActivityComponentImpl implements this with an empty body, so the profile screen gets nothing
 * injected.
 */
package app.inject;

import com.velbevel.devplayer.activities.EditProfileActivity;

/**
 * AppInjectorComponent extends this; inject supplies the dependencies of one EditProfileActivity.
 */
public interface EditProfileInjector {
    void inject(EditProfileActivity activity);
}
