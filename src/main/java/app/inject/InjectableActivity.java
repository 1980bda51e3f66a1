package app.inject;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import components.ComponentManager;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import factories.ViewModelFactories;

/**
 * Every subclass gets an EditProfileContextListener from the constructor, so it inherits that
 * listener's cast requirements.
 */
public abstract class InjectableActivity extends AppCompatActivity implements ComponentManager {

    public volatile ActivityComponentManager componentManager;

    public final Object componentLock = new Object();

    public boolean injected = false;

    public InjectableActivity() {
        y(new EditProfileContextListener(this));
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked locking. The volatile field and the lock together ensure only one
        // ActivityComponentManager is ever created per activity, even across threads.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the superclass default factory rather than replacing it.
        return ViewModelFactories.activityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
