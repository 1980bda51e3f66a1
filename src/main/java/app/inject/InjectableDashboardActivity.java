/*
 * Base for the dashboard, which injects through DashboardComponent. It casts itself to
 * DashboardActivity, so any other subclass would fail that cast.
 */
package app.inject;

import com.velbevel.devplayer.activities.DashboardActivity;

/** Base of DashboardActivity: the graph sets its fields. */
public abstract class InjectableDashboardActivity extends SelfInjectingActivity {

    /** Already done by the listener in super.onCreate, so a call after it does nothing. */
    public void injectDependencies() {
        inject();
    }

    @Override
    protected void injectInto(Object component) {
        ((DashboardComponent) component).inject((DashboardActivity) this);
    }
}
