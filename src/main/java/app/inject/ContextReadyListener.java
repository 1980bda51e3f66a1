/*
 * Waits until androidx reports that the activity's context is available, then calls that
 * activity's own inject method.
 */
package app.inject;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

public class ContextReadyListener implements OnContextAvailableListener {
    public final SelfInjectingActivity activity;

    public ContextReadyListener(SelfInjectingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onContextAvailable(Context context) {
        this.activity.inject();
    }
}
