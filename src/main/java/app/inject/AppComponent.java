/*
 * Root of the hand-written dependency graph, built from Hilt's ApplicationContextModule. Databases
 * and the toast helper sit behind memoizing providers, so each is created on its first get and
 * shared from then on. Helpers, repositories and data sources are built fresh on every call.
 * ActivityComponentImpl and the HomeFragment injection read these providers and factory methods,
 * and retainedComponentBuilder starts the chain that leads to the per-activity components.
 */
package app.inject;

import android.content.Context;

import app.coroutines.CoroutineDispatchers;
import app.database.EpgDatabase;
import app.database.ExternalPlayerDatabase;
import app.database.MultiUserDatabase;
import app.database.ParentalControlDatabase;
import app.database.RecentWatchDatabase;
import app.database.StreamDatabase;
import app.network.ApiService;
import app.playlist.ActionHelper;
import app.playlist.PlaylistDialogHelper;
import app.playlist.StreamMenuHelper;
import app.playlist.ToastMaker;
import app.repository.LogRepositoryImp;
import app.search.ui.HomeFragment;
import app.source.RemoteDataSource;
import com.velbevel.devplayer.activities.AppActivity;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.hilt.internal.GeneratedComponent;
import dagger.internal.DoubleCheck;
import javax.inject.Provider;

/**
 * The application-wide (singleton) component: one instance of each database and of the toast
 * helper, shared by every activity and view model.
 */
public final class AppComponent implements GeneratedComponent, AppActivityInjector,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint {
    public final ApplicationContextModule applicationContextModule;
    public final Provider<StreamDatabase> streamDatabaseProvider;
    public final Provider<RecentWatchDatabase> recentWatchDatabaseProvider;
    public final Provider<ParentalControlDatabase> parentalControlDatabaseProvider;
    public final Provider<EpgDatabase> epgDatabaseProvider;
    public final Provider<MultiUserDatabase> multiUserDatabaseProvider;
    public final Provider<ExternalPlayerDatabase> externalPlayerDatabaseProvider;
    public final Provider<ToastMaker> toastMakerProvider;

    public AppComponent(ApplicationContextModule module) {
        this.applicationContextModule = module;
        // The module's application context is read once here and captured by every factory below,
        // so the databases and the toast helper are tied to the application rather than to one
        // screen.
        Context context = ApplicationContextModule_ProvideContextFactory.provideContext(module);
        streamDatabaseProvider = single(() -> new StreamDatabase(context));
        recentWatchDatabaseProvider = single(() -> new RecentWatchDatabase(context));
        parentalControlDatabaseProvider = single(() -> new ParentalControlDatabase(context));
        epgDatabaseProvider = single(() -> new EpgDatabase(context));
        multiUserDatabaseProvider = single(() -> new MultiUserDatabase(context));
        externalPlayerDatabaseProvider = single(() -> new ExternalPlayerDatabase(context));
        toastMakerProvider = single(() -> new ToastMaker(context));
    }

    /**
     * DoubleCheck memoizes the factory under a lock. The first get from any thread runs the
     * factory, and every later get returns that same object.
     */
    private static <T> Provider<T> single(Provider<T> factory) {
        return DoubleCheck.provider(factory);
    }

    /**
     * Returns a new RemoteDataSource on every call; nothing here caches it.
     */
    public RemoteDataSource remoteDataSource() {
        return new RemoteDataSource();
    }

    /**
     * Each call builds a new repository with its own API client and dispatchers. Only the
     * multi-user database is the shared instance.
     */
    public static LogRepositoryImp logRepository(AppComponent component) {
        return new LogRepositoryImp(new app.network.ApiClient(new ApiService()), new CoroutineDispatchers(), component.multiUserDatabaseProvider.get());
    }

    /**
     * Returns a new helper on each call, over the shared stream database and toast helper.
     */
    public PlaylistDialogHelper newPlaylistDialogHelper() {
        return new PlaylistDialogHelper(streamDatabaseProvider.get(), toastMakerProvider.get());
    }

    /**
     * Calls newPlaylistDialogHelper, so each StreamMenuHelper gets its own playlist helper and
     * ActionHelper while all of them share the databases and the toast helper.
     */
    public StreamMenuHelper newStreamMenuHelper() {
        return new StreamMenuHelper(externalPlayerDatabaseProvider.get(), streamDatabaseProvider.get(), recentWatchDatabaseProvider.get(),
                new ActionHelper(epgDatabaseProvider.get(), new CoroutineDispatchers(), toastMakerProvider.get()),
                newPlaylistDialogHelper(), toastMakerProvider.get());
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
        // Each build through the returned builder creates a separate retained component tied to
        // this singleton.
        return () -> new ActivityRetainedComponentImpl(this);
    }

    /** The Application has no injected fields. */
    @Override
    public void inject(AppActivity activity) {
    }

    /**
     * InjectableFragment.onAttach calls this once per fragment. The fragment gets the shared
     * databases and new menu and playlist helpers.
     */
    public void inject(HomeFragment fragment) {
        fragment.setStreamDataBase(streamDatabaseProvider.get());
        fragment.setStreamMenuHelper(newStreamMenuHelper());
        fragment.setParentalControlDataBase(parentalControlDatabaseProvider.get());
        fragment.setPlaylistDialogHelper(newPlaylistDialogHelper());
    }
}
