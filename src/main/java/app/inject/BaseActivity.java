/*
 * Base for the detail screen, which injects through DetailScreenInjector. It casts itself to
 * MovieDetailActivity, so any other subclass would fail that cast during injection.
 */
package app.inject;

import app.screen.DetailScreenInjector;
import com.velbevel.devplayer.activities.MovieDetailActivity;

/** Base of MovieDetailActivity: the graph sets its fields. */
public abstract class BaseActivity extends SelfInjectingActivity {

    /** Already done by the listener in super.onCreate, so a call after it does nothing. */
    public void setupActivity() {
        inject();
    }

    @Override
    protected void injectInto(Object component) {
        ((DetailScreenInjector) component).inject((MovieDetailActivity) this);
    }
}
