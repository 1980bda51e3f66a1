/*
 * Injects an edit-profile activity once its context becomes available, using the activity's
 * injected flag so that repeated callbacks inject only once.
 */
package app.inject;

import android.content.Context;

import com.velbevel.devplayer.activities.EditProfileActivity;
import androidx.activity.contextaware.OnContextAvailableListener;

public class EditProfileContextListener implements OnContextAvailableListener {
    public final InjectableActivity activity;

    public EditProfileContextListener(InjectableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onContextAvailable(Context context) {
        // Both casts must hold: the component must implement EditProfileInjector and the activity
        // must be an EditProfileActivity, or a ClassCastException is thrown.
        if (!activity.injected) {
            activity.injected = true;
            ((EditProfileInjector) activity.generatedComponent())
                    .inject((EditProfileActivity) activity);
        }
    }
}
