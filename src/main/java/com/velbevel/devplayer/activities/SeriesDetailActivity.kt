/*
 * Shows the detail screen for one series: the metadata of the `StreamDataModel` passed in the
 * "model" extra, a backdrop pager, a season selector and the episode list of the chosen season.
 * onCreate fills in the metadata and then either reuses the episodes already held in
 * `EpisodeCache` for the same series or starts `loadSeasonsJob`. `setupSeasons` builds the sorted
 * season list, looks up the last watched episode in the recent-watch table and calls
 * `selectSeason`. `selectSeason` filters `EpisodeCache.episodes` by season into `seasonEpisodes`,
 * which the play actions and the episode adapter use, so the cache must be filled before a season
 * is selected. The season dialog receives the activity as its `OnSeasonSelected` callback, and
 * onDestroy clears the shared cache.
 */
package com.velbevel.devplayer.activities

import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.auth.ErrorLogger
import app.cache.EpisodeCache
import app.inject.InjectedComponentActivity
import inject.LoadingObserver
import inject.ReadMoreSpan
import app.inject.ScrollResetFocusListener
import app.inject.StreamStatusObserver
import app.inject.SwitchingObserver
import app.inject.Toasts
import app.playlist.PlaylistDialogHelper
import app.ui.AppFlags
import ui.DialogClickListener
import ui.DismissDialog
import app.ui.PlayerUtils
import app.ui.RecordingManager
import app.ui.ThemeLocaleHelper
import app.coroutines.favouriteStatusChecker
import app.coroutines.toggleFavouriteJob
import app.coroutines.loadSeasonsJob
import adapters.BackdropPagerAdapter
import adapters.EpisodeAdapter
import adapters.SeasonListAdapter
import app.prefs.AppPrefs
import recycler.RecyclerViewHelper
import transformers.DepthPageTransformer
import extensions.ViewExtensions
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.viewmodels.MovieSeriesViewModel
import com.xplay.p2plustv.R
import kotlinx.android.synthetic.main.activity_series_detail.*
import kotlinx.coroutines.launch
import java.util.ArrayList
import javax.inject.Inject

/**
 * The activity is the single `View.OnClickListener` for every clickable view on the screen, and it
 * is also the season callback handed to `SeasonListAdapter` in the season dialog.
 */
class SeriesDetailActivity : InjectedComponentActivity(), View.OnClickListener,
    SeasonListAdapter.OnSeasonSelected {

    companion object {
        const val NO_SEASON = 0
    }

    /**
     * Passed unchanged to `toggleFavouriteJob` when the heart is clicked, so it must hold the
     * current favourite state at that moment.
     */
    var isFavourite = false
    /**
     * Read from the "model" extra in onCreate; every field shown on screen and the series id used
     * for loading and for the recent-watch query come from it.
     */
    var streamData: StreamDataModel? = null

    /**
     * Image URLs for the backdrop pager; its first entry is also handed to `loadSeasonsJob` as the
     * cover.
     */
    var coverList: ArrayList<String>? = ArrayList()
    /**
     * Updated by `selectSeason` and passed to the season dialog so the current season can be
     * marked there.
     */
    var selectedSeasonNumber = 0
    /**
     * Distinct season numbers, sorted ascending whenever more than one exists. `setupSeasons`
     * merges new numbers into it instead of replacing it.
     */
    var seasonNumberList = ArrayList<Int>()

    /**
     * Episodes of the selected season only, rebuilt by `selectSeason`. The play actions do nothing
     * while it is empty.
     */
    var seasonEpisodes: ArrayList<EpisodeSeasonModel> = ArrayList()

    /**
     * Set by `selectSeason` to the list held in `EpisodeCache` at that moment.
     */
    var allEpisodes: ArrayList<EpisodeSeasonModel>? = null

    /**
     * Represents the currently selected episode for the TV show.
     * This variable can be null if no episode is selected or the data is not available.
     */
    var selectedEpisode: EpisodeSeasonModel? = null

    /**
     * ViewModel instance for managing movie series data.
     * This variable uses the `by viewModels()` delegate to lazily initialize the ViewModel.
     */
    val viewModel by viewModels<MovieSeriesViewModel>()

    /**
     * Filled by injection; `onClick` uses it for the add-to-playlist action.
     */
    @Inject
    lateinit var playlistDialogHelper: PlaylistDialogHelper

    /**
     * Created in `setupCoverPager` only when `coverList` has entries, so it stays null for a
     * series without images.
     */
    var pagerAdapter: BackdropPagerAdapter? = null

    /**
     * Called when the activity is first created.
     * Reads the `StreamDataModel` from the intent extras, observes the ViewModel,
     * fills in the series details, loads the seasons (from the cache or the ViewModel)
     * and sets up the click listeners and the TV layout shadows.
     *
     * @param savedInstanceState The saved state of the activity, if any.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The fullscreen flag is set on the window before `super.onCreate` and before the content
        // view exists.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)

        // Runs before `setContentView`, so the layout is inflated after whatever the helper
        // applies.
        ThemeLocaleHelper.applyTheme(this)

        setContentView(R.layout.activity_series_detail)

        var type: String? = null
        val extras = intent.extras
        if (extras != null) {
            type = extras.getString("type")
        }
        streamData = intent.extras?.getParcelable("model")

        // Focus goes to the episode name first; onResume later moves it to the back button.
        tvCurrentEpisodeName?.requestFocus()
        tv_no_data_found?.let { ViewExtensions.hide(it, false) }

        // The observers are bound to this activity's lifecycle, so they stop receiving updates
        // once the activity is destroyed.
        viewModel.loading.observe(this, LoadingObserver(this, 5))
        viewModel.episodes.observe(this, SwitchingObserver(this, 5))
        viewModel.isFavourite.observe(this, StreamStatusObserver(this, 7))

        /**
         * Builds `coverList` for the view pager.
         * If `backdropPath` is present it is split on commas and the `cover` is appended;
         * otherwise only the `cover` image is used.
         */
        streamData?.let {

            // Example: backdropPath "a.jpg,b.jpg" with cover "c.jpg" gives ["a.jpg", "b.jpg",
            // "c.jpg"]. `split` keeps empty pieces, so "a.jpg,,b.jpg" yields an empty entry in the
            // middle.
            if (it.backdropPath.isNullOrEmpty()) {
                if (!it.cover.isNullOrEmpty()) {
                    coverList = ArrayList()
                    coverList!!.add(it.cover ?: "")

                    setupCoverPager()
                }
            } else {
                val list: List<String> = it.backdropPath!!.split(",")
                coverList = ArrayList(list)

                if (!it.cover.isNullOrEmpty()) {
                    coverList?.add(it.cover ?: "")

                    setupCoverPager()
                }
                if (coverList != null && coverList!!.isNotEmpty()) {
                    setupCoverPager()
                }
            }
        }

        // All metadata setup sits in one try block: an exception skips the remaining fields but is
        // logged, and the rest of onCreate still runs.
        try {
            ll_duration?.let { ViewExtensions.hide(it, false) }

            val director = streamData?.director
            // Each metadata field follows the same rule: a non-empty value is shown in its row,
            // otherwise the text becomes the "n/a" string and the row is hidden.
            if (director.isNullOrEmpty().not()) {
                ll_director?.let { ViewExtensions.show(it, false) }

                tv_director?.text = director
            } else {
                tv_director?.text = this.getString(R.string.n_a);
                ll_director?.let { ViewExtensions.hide(it, false) }
            }

            val rating = streamData?.rating
            if (!rating.isNullOrEmpty()) {
                var updatedRating = rating
                if (rating.contains(",")) {
                    // String mein comma ko dot se replace kar diya
                    updatedRating = rating.replace(",", ".")
                }

                // The parsed value is halved, so a parsed 8 sets the bar to 4. A decimal comma is
                // swapped for a dot first, so "7,5" is parsed as "7.5".
                ratingBar?.rating = PlayerUtils.parseRating(updatedRating) / 2

            } else {
                ll_rating?.let { ViewExtensions.hide(it, false) }
            }

            val releaseDate = streamData?.releaseDate
            if (releaseDate.isNullOrEmpty().not()) {
                ll_release_date?.let { ViewExtensions.show(it, false) }

                tv_release_date?.text = releaseDate
            } else {
                tv_release_date?.text = this.getString(R.string.n_a);
                ll_release_date?.let { ViewExtensions.hide(it, false) }
            }

            val genre = streamData?.genre
            if (genre.isNullOrEmpty().not()) {
                ll_genre?.let { ViewExtensions.show(it, false) }
                tv_genre?.text = genre
            } else {
                tv_genre?.text = this.getString(R.string.n_a);
                ll_genre?.let { ViewExtensions.hide(it, false) }
            }

            val cast = streamData?.cast
            if (cast.isNullOrEmpty().not()) {
                ll_cast?.let { ViewExtensions.show(it, false) }
                tv_cast?.text = cast
            } else {
                tv_cast?.text = this.getString(R.string.n_a);
                ll_cast?.let { ViewExtensions.hide(it, false) }
            }

            val youtubeTrailer = streamData?.youtubeTrailer
            if (youtubeTrailer.isNullOrEmpty().not()) {
                ll_watch_tailler?.let { ViewExtensions.show(it, false) }
            } else {
                ll_watch_tailler?.let { ViewExtensions.hide(it, false) }
            }

            val plot = streamData?.plot
            if (plot.isNullOrEmpty().not()) {

                ll_description?.let { ViewExtensions.show(it, false) }

                // Example: a 200-character plot becomes 150 characters plus "..." (153
                // characters), and "view more" takes it to 162. Both spans below cover the range
                // 153 to 162, so only "view more" is colored and clickable. Plots of 150
                // characters or fewer are shown whole.
                if (plot!!.length > 150) {
                    tv_description?.isFocusable = true

                    // Original text with "view more"
                    val visibleText = plot.substring(0, 150) + "..."
                    val fullText = visibleText + "view more"

                    // Spannable for styling
                    val spannable = SpannableString(fullText)

                    // Click listener for "view more"
                    val clickableSpan = ReadMoreSpan(plot, this, spannable)

                    // Get accent color from theme
                    val typedValue = TypedValue()
                    theme.resolveAttribute(
                        com.xplay.p2plustv.R.attr.colorAccent, typedValue, true
                    )
                    // With reference resolution on, `data` holds the resolved accent color value
                    // that the foreground span uses.
                    val accentColor = typedValue.data

                    // Apply styling
                    spannable.setSpan(
                        clickableSpan,
                        visibleText.length,
                        fullText.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    spannable.setSpan(
                        ForegroundColorSpan(accentColor),
                        visibleText.length,
                        fullText.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    // Set to TextView
                    tv_description?.text = spannable
                    // Without a link movement method the `ReadMoreSpan` would not receive clicks
                    // in the TextView.
                    tv_description?.movementMethod = LinkMovementMethod.getInstance()
                } else {
                    tv_description?.text = plot
                }
            } else {
                tv_description?.text = this.getString(R.string.n_a);
                tv_description?.isFocusable = false
                tv_description?.let { ViewExtensions.hide(it, false) }
            }
        } catch (e: Exception) {
            e.printStackTrace()

            ErrorLogger.logException(e, "SeriesDetailActivity")
        }

        ll_add_playlist?.let {
            ViewExtensions.applyStyle(
                it, AppFlags.accentColor
            )
        }

        tv_series_name?.text = streamData?.name ?: ""


        // Launched on the ViewModel's scope rather than the activity's, so it is tied to the
        // ViewModel's lifetime.
        viewModel.viewModelScope.launch {
            favouriteStatusChecker(viewModel, streamData)
        }

        // The cached episodes are reused only when the cache belongs to this series id and is
        // flagged as loaded. An empty or null cache falls back to a fresh load even when the ids
        // match.
        if (AppFlags.loadedSeriesId == (streamData?.seriesId ?: "")
            && AppFlags.isSeriesLoaded
        ) {

            if (!EpisodeCache.episodes.isNullOrEmpty()) {

                include_progress_bar?.let { ViewExtensions.hide(it, false) }
                // The cached list goes straight to `setupSeasons`, which skips the loading job;
                // the progress include is hidden first because no load will finish to hide it.
                setupSeasons(EpisodeCache.episodes)

                tvCurrentEpisodeName?.requestFocus()
            } else {
                loadSeasonEpisodes()
            }
        } else {
            loadSeasonEpisodes()
        }


        tv_season_title?.setOnClickListener(this)
        ll_watch_tailler?.setOnClickListener(this)
        tv_favourite?.setOnClickListener(this)
        ll_heart_favourite?.setOnClickListener(this)
        tv_series_name?.setOnClickListener(this)
        iv_down?.setOnClickListener(this)
        ll_season_title?.setOnClickListener(this)
        rl_videolayout?.setOnClickListener(this)
        iv_play?.setOnClickListener(this)
        ll_play?.setOnClickListener(this)
        viewPager?.setOnClickListener(this)
        ll_season_focus?.setOnClickListener(this)
        ivBack?.setOnClickListener(this)
        tvCurrentEpisodeName?.setOnClickListener(this)
        ll_add_playlist?.setOnClickListener(this)


        ll_info?.let { ViewExtensions.hide(it, false) }

        /**
         * Sets the shadow backgrounds; on TV layouts the side shadow
         * follows the theme stored in the preferences.
         */
        rl_shadow?.background = ThemeLocaleHelper.getThemeShadow(this)
        // Only TV layouts get the theme-dependent side shadow. The "themes" preference maps 2, 3
        // and 4 to their own drawables; any other value, including 1, uses the theme-one drawable.
        // A missing preference or null prefs counts as 4.
        if (PlayerUtils.isTvLayout(this)) {
            rl_side_shadow?.let { sideShadow ->
                var themeVal: Int? = 4 //default idx
                themeVal = AppPrefs.prefs?.getInt("themes", 4) ?: 4
                val currentDrawable: Drawable? = when (themeVal) {
                    2 -> ContextCompat.getDrawable(this, R.drawable.theme_two_side_shadow)
                    3 -> ContextCompat.getDrawable(this, R.drawable.theme_three_side_shadow)
                    4 -> ContextCompat.getDrawable(this, R.drawable.theme_four_side_shadow)
                    else -> ContextCompat.getDrawable(this, R.drawable.theme_one_side_shadow)
                }
                sideShadow.background = currentDrawable
            }
        }

        // Focus changes on the back button are passed to `ScrollResetFocusListener`.
        ivBack?.onFocusChangeListener = ScrollResetFocusListener(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        PlayerUtils.onOrientation(newConfig.orientation, this)
    }

    /**
     * Loads the episodes for the current series.
     *
     * Hides the season focus views, takes the first cover image URL from `coverList`
     * and launches the season loading job on the ViewModel scope.
     */
    fun loadSeasonEpisodes() {
        // The season row and episode name stay hidden until `setupSeasons` shows them after the
        // episodes arrive.
        ll_season_focus?.let { ViewExtensions.hide(it, false) }
        tvCurrentEpisodeName?.let { ViewExtensions.hide(it, false) }

        // An empty string is passed when there are no cover images.
        val cover = coverList?.firstOrNull() ?: ""
        viewModel.viewModelScope.launch {
            loadSeasonsJob(
                viewModel,
                streamData?.seriesId ?: "",
                cover,
                true
            )
        }
    }

    /**
     * Shows the name of `selectedEpisode` in `tvCurrentEpisodeName`,
     * with the series name removed from it.
     */
    fun showCurrentEpisodeName() {
        // Example: series name "Show" and title "Show S01E02" give " S01E02"; the leading space is
        // kept. Nothing changes when no episode is selected.
        selectedEpisode?.let { episode ->
            var episodeName = episode.title ?: ""

            streamData?.let {
                if (episodeName.contains(it.name ?: "")) {
                    episodeName = episodeName.replace(it.name.toString(), "")
                }
            }

            tvCurrentEpisodeName?.text = episodeName
        }
    }

    /**
     * Configures the UI to display TV season and episode information once the data is loaded.
     *
     * @param episodes An optional `ArrayList` of `EpisodeSeasonModel` objects.
     * This list contains all episodes for a series, with each episode specifying its season number.
     */
    fun setupSeasons(episodes: ArrayList<EpisodeSeasonModel>?) {
        ll_progress?.let { ViewExtensions.hide(it, false) }

        episodes?.let {
            if (it.isNotEmpty()) {
                // Episodes with no season number count as season 0. Example: seasons 2, 1, 2 and
                // null give the set {0, 1, 2}, merged with any earlier numbers and then sorted to
                // [0, 1, 2].
                val seasonNumbers = it.map { it.seasonNumber ?: 0 }
                    .toHashSet()
                seasonNumbers.addAll(seasonNumberList)
                seasonNumberList.clear()
                seasonNumberList.addAll(seasonNumbers)

                if (seasonNumberList.size > 1) {
                    seasonNumberList.sort()
                }

                ll_progress?.let { progress -> ViewExtensions.hide(progress, false) }

                // With exactly one season the selector is shown but cannot be clicked and its
                // arrow is invisible, because there is nothing to pick from.
                if (seasonNumberList.size == 1) {
                    ll_season_focus?.isClickable = false
                    iv_down?.isClickable = false

                    ll_season_title?.isClickable = false
                    iv_down?.visibility = View.INVISIBLE

                    ll_season_focus?.let { view -> ViewExtensions.show(view, false) }
                    tvCurrentEpisodeName?.let { view -> ViewExtensions.show(view, false) }
                } else if (seasonNumberList.isNotEmpty()) {
                    ll_season_focus?.isClickable = true
                    iv_down?.isClickable = true

                    ll_season_title?.isClickable = true
                    iv_down?.let { view -> ViewExtensions.show(view, false) }

                    tvCurrentEpisodeName?.let { view -> ViewExtensions.show(view, false) }
                    ll_season_focus?.let { view -> ViewExtensions.show(view, false) }
                } else {
                    ll_season_focus?.let { view -> ViewExtensions.hide(view, false) }
                    tvCurrentEpisodeName?.let { view -> ViewExtensions.hide(view, false) }

                    tv_season_title?.text = this.getString(R.string.no_season)
                    tv_season_title?.isClickable = false
                }

                // Last watched episode of this series for the current user
                val seriesId = streamData?.seriesId
                // The recent-watch row is matched by the user id stored in preferences ("-1" when
                // none is stored) and by this series id.
                val recentWatchDatabase = viewModel.streamRepository.recentWatchDatabase
                val userId = AppPrefs.prefs?.getString("userId", "-1") ?: "-1"
                var cursor: Cursor? = null
                val recentModel: StreamDataModel? = try {
                    recentWatchDatabase.database = recentWatchDatabase.writableDatabase
                    cursor = recentWatchDatabase.database?.rawQuery(
                        "SELECT * FROM table_recent_watches WHERE userid=? AND series_id=?",
                        arrayOf(userId, seriesId.toString())
                    )
                    var model: StreamDataModel? = null
                    if (cursor != null && cursor.moveToFirst()) {
                        // Every matching row is read in turn, so when several rows match, the last
                        // one read becomes `recentModel`.
                        do {
                            model = recentWatchDatabase.readStreamData(cursor)
                        } while (cursor.moveToNext())
                    }
                    cursor?.close()
                    model
                } catch (e: Exception) {
                    e.printStackTrace()
                    ErrorLogger.logError(recentWatchDatabase, e.cause.toString())
                    ErrorLogger.logException(e)
                    null
                } finally {
                    cursor?.close()
                }

                // The match is by `episodeId` only; `selectedEpisode` stays unchanged when no
                // episode in the list carries the stored id.
                if (recentModel != null) {
                    for (episode in it) {
                        // The episode to highlight is found by comparing each episode's episodeId with
                        // the episodeId stored in the recent-watch row.
                        if (episode.episodeId == recentModel.episodeId) {
                            selectedEpisode = episode
                            break
                        }
                    }

                    // The stored season is used only if it is one of the known seasons; otherwise
                    // the lowest season number is selected.
                    val seasonNum = recentModel.seasonNumber

                    val matchedSeason = seasonNumberList.find { season -> season == seasonNum }
                    if (matchedSeason != null) {
                        selectedSeasonNumber = matchedSeason
                    }

                    val seasonToSelect = if (matchedSeason != null) {
                        selectedSeasonNumber
                    } else {
                        seasonNumberList[0]
                    }

                    selectSeason(seasonToSelect, true)
                    showCurrentEpisodeName()
                } else {
                    showCurrentEpisodeName()

                    // With no recent-watch row the lowest season is opened.
                    // `showCurrentEpisodeName` runs first and shows nothing if no episode is
                    // selected yet; `selectSeason` then picks that season's first episode and
                    // shows its name.
                    selectSeason(seasonNumberList[0], true)
                }
            }
        }
    }

    /**
     * Builds the backdrop pager from `coverList`, passing the stream icon to the adapter as well.
     * Any exception here is printed and the pager is left as it was.
     */
    fun setupCoverPager() {
        try {
            if (coverList.isNullOrEmpty()) return

            val transformer = DepthPageTransformer()

            pagerAdapter = BackdropPagerAdapter(this, coverList!!, streamData?.streamIcon)

            viewPager?.adapter = pagerAdapter
            viewPager?.setPageTransformer(true, transformer)
            indicator?.attachToPager(viewPager)

            // Keeps a selected page within the cover list
            viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int, positionOffset: Float, positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    // A selected position past the last cover is clamped to the last index.
                    // Example: with 3 covers, position 5 becomes 2.
                    val actualPosition = position.coerceAtMost(coverList!!.size - 1)

                    viewPager?.setCurrentItem(actualPosition, false)
                }
                override fun onPageScrollStateChanged(state: Int) {}
            })
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * The central click listener for the TV series detail screen.
     * This function handles various user interactions based on the `view.id`.
     *
     * @param view The view that was clicked.
     */
    override fun onClick(view: View) {

        // Five views all trigger playback of `selectedEpisode` within `seasonEpisodes`, and four
        // views all open the season dialog. The dialog opens only when at least one season number
        // is known.
        when (view.id) {
            R.id.ivBack -> onBackPressedDispatcher.onBackPressed()

            R.id.iv_play, R.id.ll_play,
            R.id.tvCurrentEpisodeName, R.id.viewPager,
            R.id.rl_videolayout -> {
                if (seasonEpisodes.isNotEmpty()) {
                    PlayerUtils.playEpisode(this, selectedEpisode, seasonEpisodes, streamData)
                }

            }

            R.id.tv_season_title, R.id.iv_down, R.id.ll_season_title, R.id.ll_season_focus -> {
                ll_season_focus?.clearFocus()

                if (seasonNumberList.isNotEmpty()) {
                    showViewSeasonDialog(seasonNumberList, selectedSeasonNumber)
                }
            }

            R.id.ll_add_playlist -> {
                streamData?.let { item ->
                    playlistDialogHelper.showPlaylistDialog(this, item, null, null)
                }
            }

            R.id.ll_heart_favourite -> {
                viewModel.viewModelScope.launch {
                    toggleFavouriteJob(isFavourite, viewModel, streamData)
                }
            }

            // A non-empty trailer URL opens `YouTubePlayerActivity` with it in the
            // "youtube_trailer" extra; otherwise a toast with the no-trailer message is shown.
            R.id.ll_watch_tailler -> {
                val url = streamData?.youtubeTrailer
                if (!url.isNullOrEmpty()) {
                    val intent = Intent(this@SeriesDetailActivity, YouTubePlayerActivity::class.java)
                    intent.putExtra("youtube_trailer", url)
                    startActivity(intent)
                } else {
                    Toasts.show(
                        this.getString(R.string.no_trailer), 3000,
                        type = 3
                    )
                }
            }
        }
    }

    /**
     * Selects a specific TV show season and loads its episodes to the UI.
     *
     * @param seasonNum The season number to select. This parameter corresponds to a 'season' field in a data model.
     *
     * @param isSelectEpisodePlayButton A boolean indicating whether the current episode name or
     * the season selector should be focused after the data is loaded.
     */
    override fun selectSeason(seasonNum: Int, isSelectEpisodePlayButton: Boolean) {

        // Stored before anything else, so a later season dialog marks this season even if building
        // the list fails.
        selectedSeasonNumber = seasonNum

        try {
            ll_season_focus?.requestFocus()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        val seasonText = "${getString(R.string.sessons)} $seasonNum"
        tv_season_title?.text = seasonText

        // The episodes come from `EpisodeCache`, not from the list given to `setupSeasons`, so the
        // cache must hold the full episode list when this runs.
        allEpisodes = ArrayList()
        allEpisodes = EpisodeCache.episodes
        seasonEpisodes.clear()

        allEpisodes?.forEach { episode ->
            if (episode.seasonNumber == seasonNum) {
                seasonEpisodes.add(episode)
            }
        }

        val data = seasonEpisodes

        // TV layouts get a horizontal list with a fixed size; other layouts get a vertical list
        // set up by `RecyclerViewHelper`.
        ViewCompat.setNestedScrollingEnabled(recyclerView, false)

        if (PlayerUtils.isTvLayout(this)) {
            recyclerView?.layoutManager = LinearLayoutManager(
                this, LinearLayoutManager.HORIZONTAL, false
            )
            recyclerView.isNestedScrollingEnabled = false
            recyclerView.setHasFixedSize(true)
        } else {
            recyclerView?.let {
                RecyclerViewHelper.setupLayout(
                    LinearLayoutManager.VERTICAL, false, it
                )
            }
        }

        // When the season has no episodes the adapter is not replaced, so the list keeps whatever
        // it showed before. Example: if the selected episode is in season 2, selecting season 2
        // keeps it, while selecting season 3 switches to season 3's first episode.
        if (data.isNotEmpty()) {
            val adapter = EpisodeAdapter(data, this, coverList, streamData)

            // An episode of this season that is already selected is kept, including one restored
            // from the recent-watch row. Otherwise the first episode of this season is used.
            if (selectedEpisode?.seasonNumber != seasonNum) {
                selectedEpisode = data[0]
                showCurrentEpisodeName()
            }

            recyclerView?.adapter = adapter
        }

        // Focus is first put on the play row. The request below then moves it to the episode name
        // or to the season selector, and the last request wins.
        ll_play?.requestFocus()
        ll_play?.requestFocusFromTouch()

        if (isSelectEpisodePlayButton) {
            tvCurrentEpisodeName?.requestFocus()
        } else {
            ll_season_focus?.requestFocus()
            ll_season_focus?.requestFocusFromTouch()
        }
    }

    /**
     * The dialog fills the screen over the overlay color. Its list gets the activity as the
     * callback, plus a `DismissDialog` wrapping the dialog. Any exception is printed and no dialog
     * is shown.
     */
    private fun showViewSeasonDialog(seasonNumberList: ArrayList<Int>, selectedSeasonNum: Int) {
        try {

            val dialog = RecordingManager.createDialog(this, R.layout.show_category_dialog)

            val ivCancel: ImageView = dialog.findViewById(R.id.ivCancel)
            val rvCategory: RecyclerView? = dialog.findViewById(R.id.recyclerView)

            rvCategory?.layoutManager = LinearLayoutManager(
                this, LinearLayoutManager.VERTICAL, false
            )

            val seasonListAdapter = SeasonListAdapter(
                seasonNumberList,
                selectedSeasonNum,
                this,
                activity = this,
                dismissDialog = DismissDialog(dialog)
            )
            rvCategory?.adapter = seasonListAdapter

            ivCancel.setOnClickListener(DialogClickListener(dialog, 0))

            dialog.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )

            dialog.window?.setBackgroundDrawable(
                ColorDrawable(
                    ContextCompat.getColor(this@SeriesDetailActivity, R.color.colorOverlay)
                )
            )

            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs after onCreate and on every return to the screen, so focus lands on the back button
     * instead of the episode name requested in onCreate.
     */
    override fun onResume() {
        super.onResume()

        ivBack?.requestFocus()
        ivBack?.requestFocusFromTouch()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The cache is shared by all instances; once it is cleared, the next detail screen finds
        // it empty and loads its episodes again.
        EpisodeCache.episodes = null
    }
}
