/*
 * Activity base that ties screens to the hand-written graph. generatedComponent lazily creates
 * Hilt's ActivityComponentManager, which yields this screen's activity component, and inject hands
 * that component to the subclass's injectInto only once. The view-model factory is wrapped by Hilt
 * so that view models come from the graph. A per-activity map caches views that have already been
 * looked up.
 */
package app.inject;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

import java.util.HashMap;

/**
 * Base of the screens the hand-written graph injects. The ContextReadyListener added by the
 * constructor injects during super.onCreate, and by viewModels() gets the graph's view models.
 */
public abstract class SelfInjectingActivity extends AppCompatActivity implements GeneratedComponentManager<Object> {

    /**
     * volatile so that the double-checked creation below publishes a fully built manager to other
     * threads.
     */
    public volatile ActivityComponentManager componentManager;

    public final Object componentLock = new Object();

    public boolean injected = false;

    public final HashMap<Integer, View> viewCache = new HashMap<>();

    public SelfInjectingActivity() {
        addOnContextAvailableListener(new ContextReadyListener(this));
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked locking: the lock is taken only while the manager is still null, and the
        // second check stops two threads from building two managers.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    /** Injects once; later calls do nothing. */
    protected void inject() {
        if (!injected) {
            // The flag is set before injecting, so a reentrant call made from inside injectInto
            // does nothing.
            injected = true;
            injectInto(generatedComponent());
        }
    }

    /** Hands this screen to its injector in the activity component. */
    protected abstract void injectInto(Object component);

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt wraps the default factory, and view models that Hilt does not know fall back to
        // that default.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    /** findViewById, remembering each view found. */
    public View findCachedViewById(int id) {
        View view = viewCache.get(id);
        // Misses are not stored, so a view that appears later is still found. A view once cached
        // is returned even after it leaves the layout.
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }
}
