/*
 * Creates the view models that the app's screens request from Hilt. The constructor wires ten
 * providers, each a ViewModelSwitchingProvider tagged with an id from 0 to 9, and
 * getHiltViewModelMap exposes them in an immutable map keyed by fully qualified class name. When a
 * provider's get runs, it switches on its id and assembles a fresh view model. It takes databases
 * and the toast maker from the app-wide component and builds repositories through the two static
 * helpers. The map is stored as an open-addressing hash table that rejects duplicate keys.
 */
package app.inject;

import android.content.ContentResolver;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import app.coroutines.CoroutineDispatchers;
import app.network.ApiService;
import app.playlist.ActionHelper;
import app.playlist.HistoryHelper;
import app.playlist.PlaylistDialogHelper;
import app.playlist.StreamJsonHelper;
import app.playlist.ToastMaker;
import app.repository.ApiClient;
import app.repository.AppRepository;
import app.repository.BackUpRepository;
import app.source.LocalDataSource;
import collect.ArrayFrozenMap;
import collect.FrozenMap;
import collect.FrozenSet;
import com.google.common.base.Preconditions;
import com.velbevel.devplayer.viewmodels.AutoPlayViewModel;
import com.velbevel.devplayer.viewmodels.BackUpViewModel;
import com.velbevel.devplayer.viewmodels.EditProfileViewModel;
import com.velbevel.devplayer.viewmodels.ImportViewModel;
import com.velbevel.devplayer.viewmodels.LogViewModel;
import com.velbevel.devplayer.viewmodels.MovieSeriesViewModel;
import com.velbevel.devplayer.viewmodels.MultiUserViewModel;
import com.velbevel.devplayer.viewmodels.PlayerViewModel;
import com.velbevel.devplayer.viewmodels.StreamAdapterViewModel;
import com.velbevel.devplayer.viewmodels.StreamCatViewModel;
import hashing.Hashes;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import kotlin.jvm.internal.Intrinsics;
import preconditions.EntryChecks;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

/**
 * Builds view models on demand. Each provider field is a ViewModelSwitchingProvider whose integer
 * id chooses the class, and getHiltViewModelMap publishes them by class name.
 */
public final class ViewModelComponentImpl extends ViewModelComponent {

    public final ViewModelComponentImpl self;
    /**
     * Supplies every database provider and the toast maker used by the helpers and by
     * ViewModelSwitchingProvider.
     */
    public final AppComponent singletonComponent;
    public final ActivityRetainedComponentImpl activityRetainedComponent;

    /**
     * Each field is typed as a provider of one view model but holds a raw
     * ViewModelSwitchingProvider, so the type is right only if the id passed in the constructor is
     * right.
     */
    public javax.inject.Provider<AutoPlayViewModel> autoPlayViewModelProvider;
    public javax.inject.Provider<BackUpViewModel> backUpViewModelProvider;
    public javax.inject.Provider<EditProfileViewModel> editProfileViewModelProvider;
    public javax.inject.Provider<ImportViewModel> importViewModelProvider;
    public javax.inject.Provider<LogViewModel> logViewModelProvider;
    public javax.inject.Provider<MovieSeriesViewModel> movieSeriesViewModelProvider;
    public javax.inject.Provider<MultiUserViewModel> multiUserViewModelProvider;
    public javax.inject.Provider<PlayerViewModel> playerViewModelProvider;
    public javax.inject.Provider<StreamAdapterViewModel> streamAdapterViewModelProvider;
    public javax.inject.Provider<StreamCatViewModel> streamCatViewModelProvider;

    /**
     * The ids 0 to 9 given here must match the cases in ViewModelSwitchingProvider.get. Swapping
     * one makes a provider return the wrong class, which fails only where the caller uses the
     * result.
     */
    public ViewModelComponentImpl(AppComponent appComponent, ActivityRetainedComponentImpl activityRetainedComponentImpl, SavedStateHandle savedStateHandle, ViewModelLifecycle componentLifecycle) {
        this.self = this;
        this.singletonComponent = appComponent;
        this.activityRetainedComponent = activityRetainedComponentImpl;
        this.autoPlayViewModelProvider = new ViewModelSwitchingProvider(appComponent, activityRetainedComponentImpl, this, 0);
        this.backUpViewModelProvider = new ViewModelSwitchingProvider(appComponent, activityRetainedComponentImpl, this, 1);
        this.editProfileViewModelProvider = new ViewModelSwitchingProvider(appComponent, activityRetainedComponentImpl, this, 2);
        this.importViewModelProvider = new ViewModelSwitchingProvider(appComponent, activityRetainedComponentImpl, this, 3);
        this.logViewModelProvider = new ViewModelSwitchingProvider(appComponent, activityRetainedComponentImpl, this, 4);
        this.movieSeriesViewModelProvider = new ViewModelSwitchingProvider(appComponent, activityRetainedComponentImpl, this, 5);
        this.multiUserViewModelProvider = new ViewModelSwitchingProvider(appComponent, activityRetainedComponentImpl, this, 6);
        this.playerViewModelProvider = new ViewModelSwitchingProvider(appComponent, activityRetainedComponentImpl, this, 7);
        this.streamAdapterViewModelProvider = new ViewModelSwitchingProvider(appComponent, activityRetainedComponentImpl, this, 8);
        this.streamCatViewModelProvider = new ViewModelSwitchingProvider(appComponent, activityRetainedComponentImpl, this, 9);
    }

    /**
     * Builds a new repository on every call from four databases fetched through the singleton
     * component. It also builds an ActionHelper, which fetches the EPG database a second time and
     * takes the toast maker. The helper and the repository each get a fresh CoroutineDispatchers.
     */
    public static AppRepository createAppRepository(ViewModelComponentImpl viewModelComponent) {
        AppComponent singletonComponent = viewModelComponent.singletonComponent;
        return new AppRepository(
            singletonComponent.streamDatabaseProvider.get(),
            singletonComponent.recentWatchDatabaseProvider.get(),
            singletonComponent.parentalControlDatabaseProvider.get(),
            singletonComponent.epgDatabaseProvider.get(),
            new ActionHelper(singletonComponent.epgDatabaseProvider.get(), new CoroutineDispatchers(), singletonComponent.toastMakerProvider.get()),
            new CoroutineDispatchers());
    }

    /**
     * Also builds new objects on every call: a fresh ApiService and dispatchers, the component's
     * remote data source, a LocalDataSource built on the toast maker, and a HistoryHelper over the
     * multi-user database.
     */
    public static ApiClient createApiClient(ViewModelComponentImpl viewModelComponent) {
        Objects.requireNonNull(viewModelComponent);
        AppComponent singletonComponent = viewModelComponent.singletonComponent;
        return new ApiClient(
            new ApiService(),
            new CoroutineDispatchers(),
            singletonComponent.remoteDataSource(),
            new LocalDataSource(singletonComponent.toastMakerProvider.get()),
            new HistoryHelper(singletonComponent.multiUserDatabaseProvider.get()));
    }

    /**
     * Builds and returns a new map on each call. The providers inside are the ones stored in the
     * fields, so repeated calls share providers but not maps.
     */
    @Override
    public Map<String, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
        // 10 is the number of puts that follow.
        EntryChecks.checkNonnegative(10, "expectedSize");
        FrozenMap.Builder builder = new FrozenMap.Builder<>(10);
        builder.put("com.velbevel.devplayer.viewmodels.AutoPlayViewModel", autoPlayViewModelProvider);
        builder.put("com.velbevel.devplayer.viewmodels.BackUpViewModel", backUpViewModelProvider);
        builder.put("com.velbevel.devplayer.viewmodels.EditProfileViewModel", editProfileViewModelProvider);
        builder.put("com.velbevel.devplayer.viewmodels.ImportViewModel", importViewModelProvider);
        builder.put("com.velbevel.devplayer.viewmodels.LogViewModel", logViewModelProvider);
        builder.put("com.velbevel.devplayer.viewmodels.MovieSeriesViewModel", movieSeriesViewModelProvider);
        builder.put("com.velbevel.devplayer.viewmodels.MultiUserViewModel", multiUserViewModelProvider);
        builder.put("com.velbevel.devplayer.viewmodels.PlayerViewModel", playerViewModelProvider);
        builder.put("com.velbevel.devplayer.viewmodels.StreamAdapterViewModel", streamAdapterViewModelProvider);
        builder.put("com.velbevel.devplayer.viewmodels.StreamCatViewModel", streamCatViewModelProvider);
        // The builder stores pairs flat: key at index 2i, value at 2i + 1. With ten puts,
        // entries[0] is the AutoPlayViewModel name and entries[19] is the StreamCatViewModel
        // provider.
        int size = builder.size;
        Object[] entries = builder.entries;
        ArrayFrozenMap map;
        // An empty builder yields the shared EMPTY map and allocates nothing.
        if (size == 0) {
            map = (ArrayFrozenMap) ArrayFrozenMap.EMPTY;
        } else {
            int[] table = null;
            int count = 0;
            // A single entry needs no hash table, so the map is built over that one pair with a
            // null table.
            if (size == 1) {
                EntryChecks.checkEntryNotNull(entries[0], entries[1]);
                map = new ArrayFrozenMap<>(null, entries, 1);
            } else {
                // size may not exceed the number of pairs the array can hold, which is its length
                // halved: a 20-slot array allows at most 10.
                Preconditions.checkPositionIndex(size, entries.length >> 1);
                int tableSize = FrozenSet.chooseTableSize(size);
                if (size == 1) {
                    EntryChecks.checkEntryNotNull(entries[0], entries[1]);
                } else {
                    // Masking with tableSize - 1 keeps buckets in range only when the chosen size
                    // is a power of two. Every slot starts at -1, meaning empty.
                    int mask = tableSize - 1;
                    table = new int[tableSize];
                    Arrays.fill(table, -1);
                    // Open-addressing hash table of key positions in the entries array
                    while (count < size) {
                        // keyIndex is the even position of this pair's key, so for count 3 the key
                        // is entries[6] and the value is entries[7].
                        int keyIndex = count * 2;
                        Object key = entries[keyIndex];
                        Object value = entries[keyIndex + 1];
                        EntryChecks.checkEntryNotNull(key, value);
                        int bucket = Hashes.smear(key.hashCode());
                        while (true) {
                            // This is linear probing: on a collision the bucket is incremented and
                            // masked again, so with a mask of 15 a probe past bucket 15 wraps to
                            // 0. The slot stores the key's index into entries, not the key itself.
                            bucket &= mask;
                            int existing = table[bucket];
                            if (existing == -1) {
                                table[bucket] = keyIndex;
                                count++;
                                break;
                            }
                            // Two equal keys on the same probe chain stop the whole build with an
                            // IllegalArgumentException that names both pairs.
                            if (entries[existing].equals(key)) {
                                // existing is always even, so 1 ^ existing equals existing + 1,
                                // the index of that key's value; for existing 6 it is 7.
                                throw new IllegalArgumentException("Multiple entries with same key: " + key + "=" + value
                                        + " and " + entries[existing] + "=" + entries[1 ^ existing]);
                            }
                            bucket++;
                        }
                    }
                }
                // The map keeps the table together with the flat entries array and the pair count.
                map = new ArrayFrozenMap<>(table, entries, size);
            }
        }
        return map;
    }

    /**
     * One class stands in for all ten providers. It keeps the app-wide component, the enclosing
     * view-model component, and the id that decides what get builds.
     */
    public static final class ViewModelSwitchingProvider<T> implements javax.inject.Provider<T> {
        public final AppComponent singletonComponent;
        public final ViewModelComponentImpl viewModelComponent;
        public final int id;

        public ViewModelSwitchingProvider(AppComponent appComponent, ActivityRetainedComponentImpl activityRetainedComponentImpl, ViewModelComponentImpl viewModelComponentImpl, int id) {
            this.singletonComponent = appComponent;
            this.viewModelComponent = viewModelComponentImpl;
            this.id = id;
        }

        @Override
        public T get() {
            switch (id) {
                case 0:
                    return (T) new AutoPlayViewModel();
                case 1: {
                    BackUpRepository backUpRepository = new BackUpRepository(
                            viewModelComponent.singletonComponent.streamDatabaseProvider.get(),
                            viewModelComponent.singletonComponent.recentWatchDatabaseProvider.get(),
                            viewModelComponent.singletonComponent.parentalControlDatabaseProvider.get(),
                            viewModelComponent.singletonComponent.multiUserDatabaseProvider.get(),
                            viewModelComponent.singletonComponent.externalPlayerDatabaseProvider.get(),
                            new CoroutineDispatchers(),
                            new StreamJsonHelper());
                    // Comes from this provider's own singletonComponent field, which the
                    // constructor sets to the same object as
                    // viewModelComponent.singletonComponent.
                    ToastMaker toastMaker = singletonComponent.toastMakerProvider.get();
                    // The content resolver comes from the application context. A null result fails
                    // the Kotlin not-null check, with the expression text in the message.
                    ContentResolver contentResolver = ApplicationContextModule_ProvideContextFactory.provideContext(viewModelComponent.singletonComponent.applicationContextModule).getContentResolver();
                    Intrinsics.checkNotNullExpressionValue(contentResolver, "context.contentResolver");
                    return (T) new BackUpViewModel(backUpRepository, toastMaker, contentResolver);
                }
                case 2:
                    // The log repository comes from a static helper on AppComponent, not from this
                    // class's two factories.
                    return (T) new EditProfileViewModel(AppComponent.logRepository(singletonComponent));
                case 3:
                    // Arguments follow each constructor's order: ImportViewModel and
                    // PlayerViewModel take the repository before the API client, while
                    // MovieSeriesViewModel takes the client first.
                    return (T) new ImportViewModel(
                        ViewModelComponentImpl.createAppRepository(viewModelComponent),
                        ViewModelComponentImpl.createApiClient(viewModelComponent),
                        singletonComponent.toastMakerProvider.get());
                case 4:
                    return (T) new LogViewModel(AppComponent.logRepository(singletonComponent), singletonComponent.toastMakerProvider.get());
                case 5:
                    return (T) new MovieSeriesViewModel(ViewModelComponentImpl.createApiClient(viewModelComponent), ViewModelComponentImpl.createAppRepository(viewModelComponent), singletonComponent.toastMakerProvider.get());
                case 6:
                    return (T) new MultiUserViewModel(AppComponent.logRepository(singletonComponent), singletonComponent.toastMakerProvider.get());
                case 7:
                    return (T) new PlayerViewModel(ViewModelComponentImpl.createAppRepository(viewModelComponent), ViewModelComponentImpl.createApiClient(viewModelComponent), singletonComponent.toastMakerProvider.get());
                case 8:
                    return (T) new StreamAdapterViewModel();
                case 9:
                    return (T) new StreamCatViewModel(
                        ViewModelComponentImpl.createAppRepository(viewModelComponent),
                        singletonComponent.toastMakerProvider.get(),
                        new PlaylistDialogHelper(viewModelComponent.singletonComponent.streamDatabaseProvider.get(), viewModelComponent.singletonComponent.toastMakerProvider.get()));
                default:
                    // Reached only for an id outside 0 to 9; the error carries that id.
                    throw new AssertionError(id);
            }
        }
    }
}
