/*
 * ActivityComponentImpl implements this with an empty body, so the parental control screen gets
 * nothing injected.
 */
package app.inject;

import com.velbevel.devplayer.activities.ParentalControlActivity;

/**
 * AppInjectorComponent extends this; inject supplies the dependencies of one ParentalControlActivity.
 */
public interface ParentalControlActivityInjector {
    void inject(ParentalControlActivity activity);
}
