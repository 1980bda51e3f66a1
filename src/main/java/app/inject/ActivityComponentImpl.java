/*
 * Builds the per-activity component of the hand-written graph. ActivityRetainedComponentImpl's
 * builder creates it from the singleton AppComponent, the retained component and the activity. Its
 * inject methods take shared databases from AppComponent's providers and build helper objects anew
 * on every call. getHiltInternalFactoryFactory lets Hilt's view-model factory create view models
 * through view-model components made for the same singleton and retained components.
 */
package app.inject;

import android.app.Activity;

import com.velbevel.devplayer.activities.AddedExternalPlayerActivity;
import com.velbevel.devplayer.activities.BackUpActivity;
import com.velbevel.devplayer.activities.DashboardActivity;
import com.velbevel.devplayer.activities.EditProfileActivity;
import com.velbevel.devplayer.activities.ImportActivity;
import com.velbevel.devplayer.activities.ImportEPGActivity;
import com.velbevel.devplayer.activities.LogActivity;
import com.velbevel.devplayer.activities.MovieDetailActivity;
import com.velbevel.devplayer.activities.MultiUserActivity;
import com.velbevel.devplayer.activities.ParentalControlActivity;
import com.velbevel.devplayer.activities.SearchActivity;
import com.velbevel.devplayer.activities.SeriesDetailActivity;
import com.velbevel.devplayer.activities.ShowExternalPlayerListActivity;
import com.velbevel.devplayer.activities.StreamActivity;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;

/**
 * One per activity instance: sets the activity's injected fields and hands Hilt the view-model
 * factory. Screens without injected fields get empty inject bodies.
 */
public final class ActivityComponentImpl extends AppInjectorComponent implements ActivityComponent {
    /**
     * Every inject method gets its database providers and helper factories from here.
     */
    public final AppComponent singletonComponent;
    /**
     * Passed on to each view-model component so that view models share this activity's retained
     * scope.
     */
    public final ActivityRetainedComponentImpl activityRetainedComponent;
    public final Activity activity;

    public ActivityComponentImpl(AppComponent appComponent, ActivityRetainedComponentImpl retained, Activity activity) {
        this.singletonComponent = appComponent;
        this.activityRetainedComponent = retained;
        this.activity = activity;
    }

    /**
     * The set of known view-model keys is read from a ViewModelComponentImpl made only for that
     * purpose, with null for its last two arguments. The builder passed beside that set creates
     * the components that are actually used.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        // The keys are the view-model class names the component can build.
        return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(
                new ViewModelComponentImpl(singletonComponent, activityRetainedComponent, null, null).getHiltViewModelMap().keySet(),
                new ViewModelComponentBuilder(singletonComponent, activityRetainedComponent, null));
    }

    /** Fragments are injected by InjectableFragment, not through a fragment component. */
    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
        // Any caller that asks this component for a fragment builder fails at once with this
        // exception.
        throw new UnsupportedOperationException("no fragment component");
    }

    /**
     * Every dashboard instance gets the one shared RecentWatchDatabase, because the provider
     * memoizes it.
     */
    @Override
    public void inject(DashboardActivity activity) {
        activity.setRecentWatchDataBase(singletonComponent.recentWatchDatabaseProvider.get());
    }

    /**
     * The stream database is the shared instance. Both helpers are built anew on each call, and
     * each one wraps the shared databases and the shared toast helper.
     */
    @Override
    public void inject(MovieDetailActivity activity) {
        activity.setStreamDataBase(singletonComponent.streamDatabaseProvider.get());
        activity.setStreamMenuHelper(singletonComponent.newStreamMenuHelper());
        activity.setPlaylistDialogHelper(singletonComponent.newPlaylistDialogHelper());
    }

    /**
     * Each series screen gets its own PlaylistDialogHelper, built over the shared stream database
     * and toast helper.
     */
    @Override
    public void inject(SeriesDetailActivity activity) {
        activity.setPlaylistDialogHelper(singletonComponent.newPlaylistDialogHelper());
    }

    /**
     * This screen and the ones below take nothing from the graph. The empty methods satisfy the
     * injector interfaces, and calling them changes nothing.
     */
    @Override
    public void inject(AddedExternalPlayerActivity activity) {
    }

    @Override
    public void inject(BackUpActivity activity) {
    }

    @Override
    public void inject(EditProfileActivity activity) {
    }

    @Override
    public void inject(ImportActivity activity) {
    }

    @Override
    public void inject(ImportEPGActivity activity) {
    }

    @Override
    public void inject(LogActivity activity) {
    }

    @Override
    public void inject(MultiUserActivity activity) {
    }

    @Override
    public void inject(ParentalControlActivity activity) {
    }

    @Override
    public void inject(SearchActivity activity) {
    }

    @Override
    public void inject(ShowExternalPlayerListActivity activity) {
    }

    @Override
    public void inject(StreamActivity activity) {
    }
}
