/*
 * Base for the series detail screen, which injects through SeriesDetailInjector. It casts itself
 * to SeriesDetailActivity, so any other subclass fails the cast.
 */
package app.inject;

import com.velbevel.devplayer.activities.SeriesDetailActivity;

/** Base of SeriesDetailActivity: the graph sets its @Inject field. */
public abstract class InjectedComponentActivity extends SelfInjectingActivity {

    @Override
    protected void injectInto(Object component) {
        ((SeriesDetailInjector) component).inject((SeriesDetailActivity) this);
    }
}
