package app.inject;

import androidx.lifecycle.SavedStateHandle;

import builders.ViewModelBuilder;
import lifecycle.ComponentLifecycle;

/**
 * The constructor keeps only the two parent components. savedStateOwner stays null until a caller
 * assigns it.
 */
public final class ViewModelComponentBuilder implements ViewModelBuilder {
    public SavedStateHandle savedStateOwner;
    public final AppComponent singletonComponent;
    public final ActivityRetainedComponentImpl activityRetainedComponent;

    public ViewModelComponentBuilder(AppComponent appComponent, ActivityRetainedComponentImpl activityRetainedComponentImpl, ComponentLifecycle componentLifecycle) {
        this.singletonComponent = appComponent;
        this.activityRetainedComponent = activityRetainedComponentImpl;
    }
}
