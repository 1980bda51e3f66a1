/*
 * Fills the home screen with rows of recently added, favourite and recently watched movies and
 * series, plus category lists and a slider. onViewCreated gives each row list a horizontal layout,
 * registers observer objects on the StreamCatViewModel's LiveData, and launches the loader
 * coroutines in the view model's scope. The adapter callbacks that this class implements send user
 * actions back through the same loaders. Favourite changes reload favourites, playlist and slider
 * changes re-run the category filter, and a stream click passes a parental check before opening a
 * player or series screen. Recent-watch rows reload on resume when AppFlags marks them pending.
 */
package app.search.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.viewmodels.StreamCatViewModel
import com.xplay.p2plustv.R
import app.inject.InjectableFragment
import app.coroutines.addFavourite
import app.coroutines.favouriteLoader
import app.coroutines.favouriteUpdater
import app.coroutines.playlistCategoryFilter
import app.coroutines.recentWatchMovieLoader
import app.coroutines.recentWatchSeriesLoader
import app.coroutines.recentlyAddedMovieLoader
import app.coroutines.recentlyAddedSeriesLoader
import app.playlist.PlaylistDialogHelper
import app.playlist.StreamMenuHelper
import app.ui.AppFlags
import app.ui.GifLoader
import app.ui.PlayerUtils
import app.ui.RecordingManager
import app.transformer.SliderPageTransformer
import kotlinx.coroutines.launch
import app.adapter.CategoryAdapter
import app.adapter.RelatedMoviesAdapter
import app.adapter.SliderAdapter
import app.prefs.AppPrefs
import app.database.ParentalControlDatabase
import app.database.StreamDatabase
import app.callback.OnDoneCallback
import app.callback.TaskCallback
import com.velbevel.devplayer.activities.SeriesDetailActivity
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator

class HomeFragment : InjectableFragment(), RelatedMoviesAdapter.Callback, SliderAdapter.Callback,
    CategoryAdapter.Callback {
    /**
     * viewModels() scopes this to the fragment, so loads launched in its viewModelScope are not
     * cancelled when only the view is destroyed.
     */
    val viewModel: StreamCatViewModel by viewModels()

    var recentMovies: ArrayList<StreamDataModel>? = null
    var recentSeries: ArrayList<StreamDataModel>? = null
    var favouriteMovies: ArrayList<StreamDataModel>? = null
    var recentWatchMovies: ArrayList<StreamDataModel>? = null
    /**
     * Every use of these adapters in this class goes through a safe call, so a refresh that
     * arrives before a row has an adapter does nothing.
     */
    var movieAdapter: RelatedMoviesAdapter? = null         // Adapters
    var seriesAdapter: RelatedMoviesAdapter? = null
    var recentWatchMovieAdapter: RelatedMoviesAdapter? = null
    var recentWatchSeriesAdapter: RelatedMoviesAdapter? = null
    var favouriteList: ArrayList<StreamDataModel>? = null
    var sliderAdapter: SliderAdapter? = null
    var categoryAdapter: CategoryAdapter? = null
    var categories: ArrayList<CategoryModel>? = null
    /**
     * None of these is assigned in this class, so they must be set before onStreamClick,
     * showSlider or onPlaylistOptions runs; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var streamDataBase: StreamDatabase
    lateinit var streamMenuHelper: StreamMenuHelper
    lateinit var parentalControlDataBase: ParentalControlDatabase
    lateinit var playlistDialogHelper: PlaylistDialogHelper

    companion object {
        var instance: HomeFragment? = null
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false) // Inflate the layout for this fragment
    }

    fun loadRecentWatchMovies() {
        viewModel.viewModelScope.launch { recentWatchMovieLoader(viewModel) }
    }

    fun loadRecentWatchSeries() {
        // If the preferences object is missing, the ?: false fallback treats the row as not
        // hidden.
        val hideRecentWatchSeries = AppPrefs.prefs?.getBoolean("hideRecentWatchSeries", false)
            ?: false  // Hide recent watch series if setting is enabled
        if (hideRecentWatchSeries) return

        // Skip loading recent watch series in limited mode
        if (PlayerUtils.isLimitedMode()) {
            return
        }
        viewModel.viewModelScope.launch { recentWatchSeriesLoader(viewModel) }
    }

    /**
     * The adapter is built only while the fragment is attached to an activity, but the page
     * transformer is set whenever the view exists. A throw from requireView or the pager setup is
     * caught and only printed.
     */
    fun showSlider(list: ArrayList<StreamDataModel>) {
        try {
            val sliderTransformer = SliderPageTransformer()
            activity?.let { it ->
                sliderAdapter = SliderAdapter(it, list, streamDataBase, this@HomeFragment)
                view?.findViewById<ViewPager>(R.id.viewPager)?.adapter = sliderAdapter
                // The indicator attaches to the same ViewPager that just received the adapter.
                view?.findViewById<ScrollingPagerIndicator>(R.id.indicator)
                    ?.attachToPager(requireView().findViewById<ViewPager>(R.id.viewPager))
            }
            view?.findViewById<ViewPager>(R.id.viewPager)
                ?.setPageTransformer(true, sliderTransformer)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only redraws and does not reload data. The category list is always redrawn, then "series"
     * redraws the series row and any other value, including the "movie" default that callers pass
     * for a null type, redraws the movie row.
     */
    fun refreshAdapter(streamType: String) {
        categoryAdapter?.notifyDataSetChanged()
        if (streamType == "series") {
            seriesAdapter?.notifyDataSetChanged()
        } else {
            movieAdapter?.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Refresh recent watch rows if flags were set
        if (AppFlags.refreshMoviesPending) {
            // Each flag is cleared before its load starts. A series flag is consumed even when
            // loadRecentWatchSeries returns early because the row is hidden or limited mode is on.
            AppFlags.refreshMoviesPending = false
            loadRecentWatchMovies()
        }
        if (AppFlags.refreshSeriesPending) {
            AppFlags.refreshSeriesPending = false
            loadRecentWatchSeries()
        }
    }

    /**
     * Acts as the shared refresh for the slider, playlist dialog and slider page-count callbacks,
     * all of which re-run the category filter.
     */
    override fun onMoviesRefresh() {
        viewModel.viewModelScope.launch { playlistCategoryFilter(viewModel) }
    }

    override fun onFavouriteChanged() {
        viewModel.viewModelScope.launch { favouriteLoader(viewModel) }
    }

    /**
     * model must be non-null, or !! throws. An unlocked category, or a locked one whose getPin
     * result is empty, opens at once; otherwise the stream opens only if verifyPin accepts, and a
     * rejection leaves the screen unchanged.
     */
    override fun onStreamClick(model: StreamDataModel?) {
        if (parentalControlDataBase.isCategoryLocked(
                model!!.streamType, model.categoryId, false
            )
        ) {
            val pin = parentalControlDataBase.getPin("")
            if (pin.isNotEmpty()) {
                RecordingManager.verifyPin(
                    context, parentalControlDataBase, pin, object : TaskCallback {
                        override fun onAccept() {
                            openStream(model)
                        }

                        override fun onReject() {
                        }
                    })
            } else {
                openStream(model)
            }
        } else {
            openStream(model)
        }
    }

    /**
     * isProgram is ignored, so every slider refresh re-runs the category filter.
     */
    override fun onSliderRefresh(isProgram: Boolean) {
        onMoviesRefresh()
    }

    override fun onMovieCategoryClick(categoryModel: CategoryModel) {
        viewModel.openMovieCategory(context, categoryModel)
    }

    /**
     * The redraw runs right after the coroutine is launched and does not wait for addFavourite to
     * return. A null streamType redraws the movie row.
     */
    override fun onAddFavourite(model: StreamDataModel) {
        viewModel.viewModelScope.launch { addFavourite(model, viewModel) }
        refreshAdapter(model.streamType ?: "movie")
    }

    /**
     * Does nothing without a context. When the dialog reports done, the category filter runs
     * again.
     */
    override fun onPlaylistOptions(model: StreamDataModel) {
        context?.let { ctx ->
            playlistDialogHelper.showPlaylistDialog(ctx, model, object : OnDoneCallback {
                override fun onDone() {
                    onMoviesRefresh()
                }
            }, null)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set up scroll callback
        view.findViewById<NestedScrollView>(R.id.outer_nested_view)
            ?.setOnScrollChangeListener(HomeCallback(this@HomeFragment))
        
        // Load the header GIF
        val gifImageView = view.findViewById<ImageView>(R.id.gifImage)
        GifLoader.load(context, gifImageView)
        
        // The safe calls leave a row unconfigured if its id is missing from the layout.
        view.findViewById<RecyclerView>(R.id.recyclerViewRecentMovie)?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        view.findViewById<RecyclerView>(R.id.recyclerViewRecentSeries)?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        view.findViewById<RecyclerView>(R.id.recyclerViewMoviefav)?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        view.findViewById<RecyclerView>(R.id.recyclerViewRecentWatchMovie)?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        view.findViewById<RecyclerView>(R.id.recyclerViewRecentWatchSeries)?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        viewModel.recentMoviesData.observe(viewLifecycleOwner, MoviesObserver(this@HomeFragment, 0)) // Observers
        viewModel.movieCategoriesData.observe(viewLifecycleOwner, CategoryObserver(this@HomeFragment, 0))
        viewModel.favouriteMoviesData.observe(viewLifecycleOwner, FavouriteObserver(this@HomeFragment, 0))
        // A second HomeCallback instance, separate from the scroll listener, observes the
        // recent-watch movies data.
        viewModel.recentWatchMoviesData.observe(viewLifecycleOwner, HomeCallback(this@HomeFragment))
        viewModel.recentWatchSeriesData.observe(viewLifecycleOwner, MoviesObserver(this@HomeFragment, 1))
        viewModel.seriesCategoriesData.observe(viewLifecycleOwner, CategoryObserver(this@HomeFragment, 1))
        viewModel.recentSeriesData.observe(viewLifecycleOwner, FavouriteObserver(this@HomeFragment, 1))

        // Each of these loads is its own coroutine, so the rows can finish in any order.
        viewModel.viewModelScope.launch { recentlyAddedMovieLoader(viewModel) }
        viewModel.viewModelScope.launch { recentlyAddedSeriesLoader(viewModel) }
        viewModel.viewModelScope.launch { favouriteLoader(viewModel) }
        loadRecentWatchMovies()
        // Loading through the wrappers applies the hide-series preference and the limited-mode
        // check here as well.
        loadRecentWatchSeries()

        // Skip in limited mode
        if (!PlayerUtils.isLimitedMode()) {
            viewModel.viewModelScope.launch { playlistCategoryFilter(viewModel) }
        }
    }

    /**
     * Both "series" and "recent_watch_series" count as series, and any other value, including
     * null, takes the movie branch. For example, "recent_watch_series" reloads the series row.
     */
    override fun onRecentWatchChanged(changedStreamType: String?) {
        if (changedStreamType == "series" || changedStreamType == "recent_watch_series") {
            loadRecentWatchSeries()
        } else {
            // Default/movies
            loadRecentWatchMovies()
        }
        loadRecentWatchMovies()
    }

    /**
     * All three adapters are redrawn for any count, but the category filter reloads only when
     * count is non-zero, so an empty slider starts no further load.
     */
    override fun onSliderPageCount(count: Int) {
        movieAdapter?.notifyDataSetChanged()
        seriesAdapter?.notifyDataSetChanged()
        sliderAdapter?.notifyDataSetChanged()
        if (count != 0) {
            onMoviesRefresh()
        }
    }

    /**
     * Removal calls favouriteUpdater with the "favourite" argument, then redraws the row without
     * waiting, as onAddFavourite does.
     */
    override fun onRemoveFavourite(model: StreamDataModel) {
        viewModel.viewModelScope.launch { favouriteUpdater(model, viewModel, "favourite") }
        refreshAdapter(model.streamType ?: "movie")
    }

    override fun onSeriesCategoryClick(categoryModel: CategoryModel) {
        viewModel.openSeriesCategory(context, categoryModel)
    }

    /**
     * Handles only "movie" and "series" streams. Movies go straight to PlayerUtils.playStream, and
     * series open SeriesDetailActivity with the model as an extra. Any other type, or a fragment
     * with no context, does nothing.
     */
    fun openStream(streamDataModel: StreamDataModel) {
        context?.let {
            if (streamDataModel.streamType == "movie") {
                PlayerUtils.playStream(it, streamDataModel, streamDataModel.categoryId, "movie")
            } else if (streamDataModel.streamType == "series") {
                val intent = Intent(it, SeriesDetailActivity::class.java)
                intent.action = "backdrop"
                intent.putExtra("type", "series")
                intent.putExtra("model", streamDataModel)
                it.startActivity(intent)
            }
        }
    }
}
