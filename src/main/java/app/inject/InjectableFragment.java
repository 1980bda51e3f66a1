/*
 * Fragment base that injects itself from the application's AppComponent on its first attach. It
 * needs an application that implements GeneratedComponentManager and returns an AppComponent, or
 * the casts below fail.
 */
package app.inject;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.search.ui.HomeFragment;
import dagger.hilt.internal.GeneratedComponentManager;

/**
 * Base of HomeFragment: the graph sets its fields when it attaches, and by viewModels() uses the
 * host activity's factory, so the view models come from the graph and stay fragment-scoped.
 */
public abstract class InjectableFragment extends Fragment {

    public boolean injected = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The flag stops a fragment that is detached and attached again from being injected twice
        // and given new helper objects.
        if (!injected) {
            injected = true;
            ((AppComponent) ((GeneratedComponentManager<?>) context.getApplicationContext()).generatedComponent())
                    .inject((HomeFragment) this);
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // requireActivity throws when the fragment is not attached, so view models must be
        // requested only after onAttach.
        return requireActivity().getDefaultViewModelProviderFactory();
    }
}
