/*
 * ActivityComponentImpl implements this by giving the dashboard the shared recent-watch database.
 */
package app.inject;

import com.velbevel.devplayer.activities.DashboardActivity;

/**
 * AppInjectorComponent extends this; inject supplies the dependencies of one DashboardActivity.
 */
public interface DashboardComponent {
    void inject(DashboardActivity activity);
}
