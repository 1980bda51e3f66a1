/*
 * Gathers every activity and screen injector interface, plus the Hilt entry points for default
 * view-model factories and fragment component builders, into one abstract type. A component of
 * this type implements all of them, so code holding only the generic component object can cast it
 * to the injector it needs, as the edit-profile context listener does. The body adds nothing.
 */
package app.inject;

import app.player.PlayerScreenInjector;
import app.player.PlayerSettingsInjector;
import app.screen.DetailScreenInjector;
import app.screen.ListScreenInjector;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponent;

public abstract class AppInjectorComponent implements
    AccountInfoActivityInjector,
    AddedExternalPlayerInjector,
    BackUpActivityInjector,
    CategoryActivityInjector,
    CustomPlayerActivityInjector,
    DashboardComponent,
    EditProfileInjector,
    FavoriteActivityInjector,
    ImportActivityInjector,
    ImportEpgActivityInjector,
    LogActivityInjector,
    MovieSeriesActivityInjector,
    MultiUserActivityInjector,
    ParentalControlActivityInjector,
    PlayerActivityInjector,
    SearchActivityInjector,
    SeriesDetailInjector,
    ExternalPlayerListComponent,
    StreamActivityInjector,
    ListScreenInjector,
    DetailScreenInjector,
    PlayerScreenInjector,
    PlayerSettingsInjector,
    DefaultViewModelFactories.ActivityEntryPoint,
    FragmentComponentManager.FragmentComponentBuilderEntryPoint,
    GeneratedComponent {
}
