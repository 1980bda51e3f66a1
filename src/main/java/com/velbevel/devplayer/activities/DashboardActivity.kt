/*
 * Runs the main dashboard: tabs swap a fragment into R.id.container, and a shared header shows
 * time, date, the section title and optional search and sort controls. The open section is the
 * shared value AppFlags.currentSection. Each section switch writes that value first, then calls
 * updateHeader, which reads it to choose the app bar layout, and updateTabSelection, and only then
 * replaces the fragment. AppPrefs values decide which fragment type a section uses and whether the
 * live or the playlist tab is shown. Cast session state is followed through a listener added in
 * onStart and onResume and removed in onPause and onStop, while the menu and back keys move focus
 * or fall back to home.
 */
package com.velbevel.devplayer.activities

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.mediarouter.app.MediaRouteButton
import app.click.debouncedClick
import app.prefs.AppConfig
import app.prefs.AppPrefs
import app.database.RecentWatchDatabase
import extensions.hide
import app.auth.ErrorLogger
import extensions.show
import app.inject.CategoryListener
import app.inject.InjectableDashboardActivity
import app.inject.LiveAutoPlayTask
import app.search.ui.HomeFragment
import app.search.ui.LiveFragment
import app.search.ui.MoreFragment
import app.search.ui.SearchResultFragment
import app.search.ui.StreamListFragment
import app.ui.AppFlags
import app.ui.InterstitialHelper
import app.ui.PlayerUtils
import app.ui.RecordingManager
import app.ui.ThemeLocaleHelper
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.vpn.activties.VPNConnectActivity
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.SessionManagerListener
import com.xplay.p2plustv.R

// Sections kept in AppFlags.currentSection: 0 home, 1 movies, 2 series, 3 live, 4 more, 5 playlist
class DashboardActivity : InjectableDashboardActivity(), View.OnClickListener {

    companion object {
        const val REQUEST_CODE = 0
    }

    /**
     * lateinit, and in this class only the auto-play branch of showLiveSection reads it, so it
     * must be assigned before that branch runs or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var recentWatchDataBase: RecentWatchDatabase

    /**
     * Holds the fragment most recently chosen for the container; loadContentFragment also switches
     * on its runtime type before showing it.
     */
    var currentFragment: Fragment? = null
    /**
     * Milliseconds for each half of a tab icon pulse: with repeatCount 1 and REVERSE the icon
     * grows to 1.2 over 300 ms and shrinks back over another 300 ms, 600 ms in all.
     */
    val animationDuration = 300

    /**
     * Replaces whatever is in R.id.container; commit() is asynchronous, so the new fragment
     * attaches on a later main-thread pass, not before this returns, and it throws
     * IllegalStateException if the activity state has already been saved.
     */
    fun showFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.container, fragment)
        transaction.commit()
    }

    /**
     * Keeps currentCastSession in step with the Cast session lifecycle: started and resumed set
     * it, ended clears it, and each of these three calls invalidateOptionsMenu so the menu is
     * rebuilt; the remaining callbacks do nothing.
     */
    inner class CastSessionListener : SessionManagerListener<CastSession> {
        override fun onSessionStarted(session: CastSession, sessionId: String) {
            currentCastSession = session
            invalidateOptionsMenu()
        }

        override fun onSessionStartFailed(session: CastSession, status: Int) {
        }

        override fun onSessionResuming(session: CastSession, sessionId: String) {
        }

        override fun onSessionResumeFailed(session: CastSession, status: Int) {
        }

        override fun onSessionEnded(session: CastSession, status: Int) {
            // Identity check, so an end event for some other session does not drop the session
            // being tracked.
            if (session === currentCastSession) currentCastSession = null
            invalidateOptionsMenu()
        }

        override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
            currentCastSession = session
            invalidateOptionsMenu()
        }

        override fun onSessionSuspended(session: CastSession, status: Int) {
        }

        override fun onSessionStarting(session: CastSession) {
        }

        override fun onSessionEnding(session: CastSession) {
        }
    }

    /**
     * Created as a property initializer, during construction and before the activity starts, as
     * registerForActivityResult requires; on RESULT_OK it re-reads hideLiveTv so the live and
     * playlist tabs match the current preference.
     */
    var activityResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            updateLiveAndPlaylistVisibility()
        }
    }
    var mediaRouteButton: MediaRouteButton? = null
    var currentCastSession: CastSession? = null
    var castContext: CastContext? = null
    /**
     * A single instance is kept so that the same object is passed to both
     * addSessionManagerListener and removeSessionManagerListener, which is how a registration is
     * matched for removal.
     */
    val sessionListener: SessionManagerListener<CastSession> = CastSessionListener()

    /**
     * Exactly one of the live and playlist tabs is visible at a time. If the tab of the open
     * section (3 live, 5 playlist) is hidden, the dashboard switches to home before the tabs swap.
     */
    fun updateLiveAndPlaylistVisibility() {
        // A null prefs object counts as false, so the live tab is shown and the playlist tab
        // hidden.
        val hideLiveTv = AppPrefs.prefs?.getBoolean("hideLiveTv", false) ?: false
        if (hideLiveTv) {
            if (AppFlags.currentSection == 3) {
                showHomeSection()
            }
            findViewById<LinearLayout?>(R.id.ll_live)?.hide()
            findViewById<LinearLayout?>(R.id.ll_playlist)?.show()

        } else {
            if (AppFlags.currentSection == 5) {
                showHomeSection()
            }
            findViewById<LinearLayout?>(R.id.ll_live)?.show()
            findViewById<LinearLayout?>(R.id.ll_playlist)?.hide()
        }
    }

    /**
     * Re-renders the section stored in AppFlags.currentSection; 0, 5 and any value not listed
     * reach the else branch and open home. It is called after a back press resets the section to 0
     * and after a category is picked from the sort dialog.
     */
    fun showCurrentSection() {
        when (AppFlags.currentSection) {
            1 -> showMovieSection()
            2 -> showSeriesSection()
            3 -> showLiveSection()
            4 -> showMoreSection()
            else -> showHomeSection()
        }
    }

    /**
     * Home hides the sort and search icons and includeAppBar directly, but the updateHeader call
     * below reaches updateAppBar with contentView 0, which sets includeAppBar back to VISIBLE with
     * a transparent background and the search/sort group GONE.
     */
    fun showHomeSection() {
        findViewById<ImageView?>(R.id.iv_sort)?.hide()
        findViewById<ImageView?>(R.id.iv_search)?.hide()
        findViewById<View?>(R.id.includeAppBar)?.hide()
        AppFlags.currentSection = 0
        updateHeader()
        updateTabSelection(home = true)
        findViewById<LinearLayout?>(R.id.ll_home)?.requestFocus()

        // A fresh HomeFragment is built on every call and published through HomeFragment.instance
        // before the transaction is committed, so readers of that static see the new instance
        // while the commit is still pending.
        val homeFragment = HomeFragment()
        HomeFragment.instance = homeFragment

        currentFragment = homeFragment
        showFragment(homeFragment)

        // A single value given to ofFloat is the end value; the start value is read from the view,
        // so the pulse goes from the icon's current scale to 1.2 and back.
        findViewById<ImageView?>(R.id.iv_home)?.apply {
            val scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.2f)
            val scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.2f)
            ObjectAnimator.ofPropertyValuesHolder(this, scaleX, scaleY).apply {
                cancel()
                duration = animationDuration.toLong()
                repeatCount = 1
                repeatMode = ValueAnimator.REVERSE
                start()
            }
        }
    }

    /**
     * The live fragment type comes from liveDashboardView, which defaults to 2
     * (SearchResultFragment) on TV and 3 (LiveFragment) otherwise; if prefs is null the value is 1
     * (StreamListFragment).
     */
    fun showLiveSection() {
        AppFlags.currentSection = 3
        updateHeader()
        updateTabSelection(live = true)

        val isAppRunningInTV = AppPrefs.prefs?.getBoolean("isAppRunningInTv", false) ?: false

        val liveDashboardView = AppPrefs.prefs?.getInt(
            "liveDashboardView",
            if (isAppRunningInTV) 2 else 3
        ) ?: 1

        loadContentFragment("live", liveDashboardView)

        // Optional auto-play: finds this user's latest live entry and, if one exists, shows an
        // interstitial and posts LiveAutoPlayTask to run 2000 ms later.
        if (AppPrefs.prefs?.getBoolean("auto_play_live_channel", false) == true) {
            // Stores the writable handle in the helper's database field, because the query below
            // is run through that field.
            recentWatchDataBase.database = recentWatchDataBase.writableDatabase
            // With no stored userId the query runs with "-1" and matches only rows saved under
            // that id.
            val userId = AppPrefs.prefs?.getString("userId", "-1") ?: "-1"
            var liveStreamDataModel: StreamDataModel? = null
            var cursor: Cursor? = null
            try {
                // Most recently watched live stream of this user
                cursor = recentWatchDataBase.database?.rawQuery(
                    "SELECT * FROM table_recent_watches WHERE userid=? AND stream_type=? ORDER BY id DESC LIMIT 1",
                    arrayOf(userId, "live")
                )
                // Because of LIMIT 1 the loop body runs at most once; a null or empty cursor
                // leaves liveStreamDataModel null, and auto-play is skipped.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        liveStreamDataModel = recentWatchDataBase.readStreamData(cursor)
                    } while (cursor.moveToNext())
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // e.cause can be null, and then the logged text is the string "null".
                ErrorLogger.logError(recentWatchDataBase, e.cause.toString())
                ErrorLogger.logException(e)
            } finally {
                // Closed in finally so the cursor is released whether reading succeeded or threw.
                cursor?.close()
            }

            if (liveStreamDataModel != null) {

                InterstitialHelper.show(this)

                // The Handler is bound to the main looper, so the task runs on the UI thread after
                // the 2000 ms delay.
                Handler(Looper.getMainLooper())
                    .postDelayed(
                        LiveAutoPlayTask(this, liveStreamDataModel),
                        2000
                    )
            }
        }
    }

    /**
     * The app bar for this section comes from updateHeader's section 4 branch: empty title,
     * search/sort group and app bar GONE, background left unchanged. A new MoreFragment then fills
     * the container.
     */
    fun showMoreSection() {
        AppFlags.currentSection = 4
        updateHeader()
        updateTabSelection(more = true)
        val fragment = MoreFragment().also {
            currentFragment = it
        }

        showFragment(fragment)

        findViewById<ImageView?>(R.id.iv_more)?.apply {
            val scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.2f)
            val scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.2f)
            ObjectAnimator.ofPropertyValuesHolder(this, scaleX, scaleY).apply {
                cancel()
                duration = animationDuration.toLong()
                repeatCount = 1
                repeatMode = ValueAnimator.REVERSE
                start()
            }
        }
    }

    fun showMovieSection() {
        AppFlags.currentSection = 1
        updateHeader()
        updateTabSelection(movie = true)

        // Movies default to view 2 on TV and 1 elsewhere, and view 1 maps to StreamListFragment in
        // loadContentFragment; updateHeader repeats this lookup, so the app bar layout matches the
        // fragment chosen here.
        val isAppRunningInTV = AppPrefs.prefs?.getBoolean("isAppRunningInTv", false) ?: false
        val movieDashboardContentView = AppPrefs.prefs?.getInt(
            "movieDashboardContentView",
            if (isAppRunningInTV) 2 else 1
        ) ?: 1

        loadContentFragment("movie", movieDashboardContentView)

        findViewById<ImageView?>(R.id.iv_movie)?.apply {
            val scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.2f)
            val scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.2f)
            ObjectAnimator.ofPropertyValuesHolder(this, scaleX, scaleY).apply {
                cancel()
                duration = animationDuration.toLong()
                repeatCount = 1
                repeatMode = ValueAnimator.REVERSE
                start()
            }
        }
    }

    fun showSeriesSection() {
        AppFlags.currentSection = 2
        updateHeader()
        updateTabSelection(series = true)

        // Same defaults as movies, under the seriesDashboardContentView key; with value 2
        // updateAppBar hides the app bar completely.
        val isAppRunningInTV = AppPrefs.prefs?.getBoolean("isAppRunningInTv", false) ?: false
        val viewType = AppPrefs.prefs?.getInt(
            "seriesDashboardContentView",
            if (isAppRunningInTV) 2 else 1
        ) ?: 1

        loadContentFragment("series", viewType)

        findViewById<ImageView?>(R.id.iv_series)?.apply {
            val scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.2f)
            val scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.2f)
            ObjectAnimator.ofPropertyValuesHolder(this, scaleX, scaleY).apply {
                cancel()
                duration = animationDuration.toLong()
                repeatCount = 1
                repeatMode = ValueAnimator.REVERSE
                start()
            }
        }
    }

    /**
     * Every flag defaults to false, so callers pass only the tab to highlight and every other tab
     * is reset. For example, updateTabSelection(live = true) gives the live icon its selected
     * drawable and colorAccent text, and the five other tabs get unselected drawables and Grey_400
     * text; passing no flag clears all six.
     */
    fun updateTabSelection(
        home: Boolean = false,
        movie: Boolean = false,
        series: Boolean = false,
        live: Boolean = false,
        more: Boolean = false,
        playlist: Boolean = false
    ) {
        // Colors are resolved from resources on every call, so they follow the theme in effect at
        // that moment.
        val selectedColor = ContextCompat.getColor(this, R.color.colorAccent)
        val normalColor = ContextCompat.getColor(this, R.color.Grey_400)

        findViewById<ImageView?>(R.id.iv_home)?.apply {
            setImageResource(if (home) R.drawable.ic_home_selected else R.drawable.ic_home_unselected)
        }
        findViewById<TextView?>(R.id.tv_home)?.setTextColor(if (home) selectedColor else normalColor)

        findViewById<ImageView?>(R.id.iv_movie)?.apply {
            setImageResource(if (movie) R.drawable.ic_movies_selected else R.drawable.ic_movies_unselected)
        }
        findViewById<TextView?>(R.id.tv_movie)?.setTextColor(if (movie) selectedColor else normalColor)

        findViewById<ImageView?>(R.id.iv_series)?.apply {
            setImageResource(if (series) R.drawable.ic_series_selected else R.drawable.ic_series_unselected)
        }
        findViewById<TextView?>(R.id.tv_series)?.setTextColor(if (series) selectedColor else normalColor)

        findViewById<TextView?>(R.id.tvLive)?.setTextColor(if (live) selectedColor else normalColor)
        findViewById<ImageView?>(R.id.iv_live)?.apply {
            setImageResource(if (live) R.drawable.ic_live_selected else R.drawable.ic_live_unselected)
        }

        findViewById<TextView?>(R.id.tv_more)?.setTextColor(if (more) selectedColor else normalColor)
        findViewById<ImageView?>(R.id.iv_more)?.apply {
            setImageResource(if (more) R.drawable.ic_menu else R.drawable.ic_menu_unselected)
        }

        findViewById<TextView?>(R.id.tv_playlist)?.setTextColor(if (playlist)selectedColor else normalColor)
        findViewById<ImageView?>(R.id.iv_playlist)?.apply {
            setImageResource(if (playlist) R.drawable.ic_playlist_selected else R.drawable.ic_playlist_unselected)
        }

    }

    /**
     * Sets the clock and date text, which in this class change only when a section is opened, then
     * configures the app bar from AppFlags.currentSection; callers must therefore write the new
     * section before calling this.
     */
    fun updateHeader() {
        findViewById<TextView?>(R.id.tv_time)?.text = PlayerUtils.currentTime()
        findViewById<TextView?>(R.id.tv_date)?.text = PlayerUtils.currentDate()

        when (AppFlags.currentSection) {
            1 -> {
                val title = getString(R.string.movies)
                val color = PlayerUtils.getSectionColor(this@DashboardActivity)
                val isAppRunningInTV = AppPrefs.prefs?.getBoolean("isAppRunningInTv", false) ?: false
                val viewType = AppPrefs.prefs?.getInt(
                    "movieDashboardContentView",
                    if (isAppRunningInTV) 2 else 1
                ) ?: 1
                updateAppBar(title, View.VISIBLE, View.VISIBLE, color, viewType)
            }

            2 -> {
                val title = getString(R.string.series)
                val color = PlayerUtils.getSectionColor(this@DashboardActivity)
                val isAppRunningInTV = AppPrefs.prefs?.getBoolean("isAppRunningInTv", false) ?: false
                val viewType = AppPrefs.prefs?.getInt(
                    "seriesDashboardContentView",
                    if (isAppRunningInTV) 2 else 1
                ) ?: 1
                updateAppBar(title, View.VISIBLE, View.VISIBLE, color, viewType)
            }

            3 -> {
                val title = getString(R.string.live)
                val color = PlayerUtils.getSectionColor(this@DashboardActivity)
                val isAppRunningInTV = AppPrefs.prefs?.getBoolean("isAppRunningInTv", false) ?: false
                // Same default split as showLiveSection, 2 on TV and 3 otherwise; since 3 is not
                // 2, the app bar stays visible above LiveFragment.
                val viewType = AppPrefs.prefs?.getInt(
                    "liveDashboardView",
                    if (isAppRunningInTV) 2 else 3
                ) ?: 1
                updateAppBar(title, View.VISIBLE, View.VISIBLE, color, viewType)
            }

            4 -> {
                // A null color keeps the previous background; contentView 0 takes the visibility
                // branch, so both app bar views become GONE.
                updateAppBar("", View.GONE, View.GONE, null, 0)
            }

            // Playlist shows the title and the search/sort group; contentView 0 means the
            // view-type 2 rule in updateAppBar never hides this bar.
            5 -> {
                updateAppBar(
                    getString(R.string.playlist),
                    View.VISIBLE,
                    View.VISIBLE,
                    PlayerUtils.getSectionColor(this@DashboardActivity),
                    0
                )
            }

            else -> {
                // The title is empty on devices PlayerUtils classifies as TV or mobile; only other
                // devices show the home label.
                val titleHome = when {
                    PlayerUtils.isTvDevice(this@DashboardActivity) -> ""
                    PlayerUtils.isMobileDevice(this@DashboardActivity) -> ""
                    else -> getString(R.string.home)
                }
                updateAppBar(
                    title = titleHome,
                    groupVisibility = View.GONE,
                    appBarVisibility = View.VISIBLE,
                    backgroundColor = ContextCompat.getColor(this@DashboardActivity, R.color.transparent),
                    contentView = 0
                )
            }

        }
    }

    /**
     * Applies one header state. contentView 2 overrides appBarVisibility and hides both appbarMain
     * and includeAppBar, while any other value applies appBarVisibility to both. Example: live
     * with view type 2 on TV leaves the header hidden even though updateHeader passes VISIBLE.
     */
    fun updateAppBar(
        title: String,
        groupVisibility: Int,
        appBarVisibility: Int,
        backgroundColor: Int?,
        contentView: Int
    ) {
        findViewById<TextView?>(R.id.tv_title)?.text = title
        findViewById<Group?>(R.id.searchSortGroup)?.visibility = groupVisibility
        // Applied only when a color is given; null keeps whatever color the previous section set.
        backgroundColor?.let { findViewById<ConstraintLayout?>(R.id.appbarMain)?.setBackgroundColor(it) }
        if (contentView == 2) {
            findViewById<ConstraintLayout?>(R.id.appbarMain)?.hide()
            findViewById<View?>(R.id.includeAppBar)?.hide()
        } else {
            findViewById<View?>(R.id.includeAppBar)?.visibility = appBarVisibility
            findViewById<ConstraintLayout?>(R.id.appbarMain)?.visibility = appBarVisibility
        }
    }

    /**
     * Maps a dashboard view number to a fragment, stores it in currentFragment and shows it.
     * Example: ("live", 3) gives a LiveFragment with type "live"; ("movie", 7) reaches else and
     * gives a StreamListFragment, the same as view 1.
     */
    fun loadContentFragment(type: String, dashboardView: Int) {
        currentFragment = when (dashboardView) {
            1 -> {
                val fragment = StreamListFragment()
                val bundle = Bundle()
                bundle.putString("type", type)
                fragment.arguments = bundle
                fragment
            }
            2 -> {
                val fragment = SearchResultFragment()
                val bundle = Bundle()
                bundle.putBoolean("action_search", false)
                bundle.putBoolean("is_from_activity", false)
                bundle.putString("type", type)
                bundle.putParcelable("model", null)
                fragment.arguments = bundle
                fragment
            }
            3 -> {
                val fragment = LiveFragment()
                val bundle = Bundle()
                // An empty type leaves the bundle without a type key instead of storing an empty
                // string.
                if (type.isNotEmpty()) {
                    bundle.putString("type", type)
                }
                fragment.arguments = bundle
                fragment
            }
            else -> {
                val fragment = StreamListFragment()
                val bundle = Bundle()
                bundle.putString("type", type)
                fragment.arguments = bundle
                fragment
            }
        }

        // Every branch above produces one of these three types, so exactly one branch runs.
        // currentFragment is a mutable nullable property and cannot be smart-cast, so the explicit
        // casts give showFragment a non-null Fragment.
        when (currentFragment) {
            is StreamListFragment -> {
                showFragment(currentFragment as StreamListFragment)
            }

            is SearchResultFragment -> {
                showFragment(currentFragment as SearchResultFragment)
            }

            is LiveFragment -> {
                showFragment(currentFragment as LiveFragment)
            }
        }
    }


    /**
     * Order matters: window flags and whatever theme applyTheme sets must be in place before
     * setContentView inflates the layout, and every findViewById below depends on that layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        ThemeLocaleHelper.applyTheme(this)
        injectDependencies()
        setContentView(R.layout.content_new_dashboard)

        val prefs = AppConfig.prefs
        val username = prefs?.getString("username", "") ?: ""
        val password = prefs?.getString("password", "") ?: ""
        val url = prefs?.getString("url", "") ?: ""

        // Verificação de credenciais faltantes (logout)
        if (username.isEmpty() || password.isEmpty() || url.isEmpty()) {
            PlayerUtils.logoutUser(this)
        }

        // iv_cast is hidden on every device; on non-TV devices casting goes through the
        // MediaRouteButton that CastButtonFactory sets up.
        findViewById<ImageView?>(R.id.iv_cast)?.hide()
        if (!PlayerUtils.isTvDevice(this)){
            // If getSharedInstance throws, the catch logs the error and lets the dashboard start
            // without casting; castContext then stays null, and the pause and resume calls on it
            // do nothing.
            try {
                castContext = CastContext.getSharedInstance(this)
                val mediaRouteButton = findViewById<MediaRouteButton?>(R.id.media_route_button)
                this@DashboardActivity.mediaRouteButton = mediaRouteButton
                if (mediaRouteButton != null) {
                    CastButtonFactory.setUpMediaRouteButton(applicationContext, mediaRouteButton)
                }

                castContext =  CastContext.getSharedInstance(this)
                // Any change in cast state rebuilds the options menu through
                // invalidateOptionsMenu.
                castContext?.addCastStateListener(CastStateListener {
                    invalidateOptionsMenu()
                })

            }catch (e:Exception){
                e.printStackTrace()
                Log.e("df","$e")
            }

        }

        // --- Click listeners explícitos ---
        findViewById<ImageView?>(R.id.iv_menu)?.setOnClickListener(this)
        findViewById<LinearLayout?>(R.id.ll_movie)?.setOnClickListener(this)
        findViewById<LinearLayout?>(R.id.ll_live)?.setOnClickListener(this)
        findViewById<ImageView?>(R.id.iv_sort)?.setOnClickListener(this)
        findViewById<LinearLayout?>(R.id.ll_series)?.setOnClickListener(this)
        findViewById<LinearLayout?>(R.id.ll_home)?.setOnClickListener(this)
        findViewById<LinearLayout?>(R.id.ll_more)?.setOnClickListener(this)
        findViewById<LinearLayout?>(R.id.ll_playlist)?.setOnClickListener(this)
        findViewById<ImageView?>(R.id.ivVpn)?.setOnClickListener(this)

// Validação extra de usuário
        if (AppConfig.prefs?.getString("username","")?.isEmpty() ?: true) {
            PlayerUtils.logoutUser(this)
        }

        // Search opens SearchActivity directly through debouncedClick instead of going through
        // onClick.
        findViewById<ImageView?>(R.id.iv_search)?.debouncedClick {
            startActivity(Intent(this, SearchActivity::class.java))
        }

        // Restores whatever section AppFlags.currentSection holds, so a recreated or restarted
        // dashboard reopens the last section shown by showCurrentSection.
        showCurrentSection()
        // On non-TV devices a second MoreFragment is put into ll_drawer when the layout has it; it
        // is separate from the one showMoreSection places in the container.
        if (!PlayerUtils.isTvDevice(this)) {
            val moreFragment = MoreFragment()

            if (findViewById<LinearLayout?>(R.id.ll_drawer) != null) {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.ll_drawer, moreFragment)
                transaction.commit()
            }

        }
    }

    override fun onPause() {
        super.onPause()

        // For any language other than "en", applyLocale runs here; onResume applies it again on
        // every resume.
        val language = AppPrefs.prefs?.getString("language", "pt") ?: "pt"
        if(!language.equals("en", ignoreCase = true)){
            ThemeLocaleHelper.applyLocale(this)
        }
        try {
            // Detaches sessionListener; castContext is null on TV devices or when cast setup
            // failed, and then the safe call does nothing.
            castContext?.sessionManager?.removeSessionManagerListener(sessionListener, CastSession::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("df","$e")
        }

    }

    override fun onResume() {
        super.onResume()

        // Runs on every return to the foreground: hides the VPN icon, re-reads hideLiveTv for the
        // live and playlist tabs, reapplies the locale and moves focus to the current tab for
        // D-pad navigation.
        try {
            findViewById<ImageView?>(R.id.ivVpn)?.hide()
            updateLiveAndPlaylistVisibility()

            ThemeLocaleHelper.applyLocale(this)
            // On devices classified as TV or mobile the drawer icon is hidden and focus goes to
            // the open section's tab; section 0, 5 or any other value focuses home. Other devices
            // show the icon instead.
            if (PlayerUtils.isTvDevice(this) || PlayerUtils.isMobileDevice(this)) {
                findViewById<ImageView?>(R.id.iv_menu)?.hide()
                // reapply focus
                when (AppFlags.currentSection) {
                    1 -> findViewById<View?>(R.id.ll_movie)?.requestFocus()
                    2 -> findViewById<View?>(R.id.ll_series)?.requestFocus()
                    3 -> findViewById<View?>(R.id.ll_live)?.requestFocus()
                    4 -> findViewById<View?>(R.id.ll_more)?.requestFocus()
                    else -> {
                        findViewById<View?>(R.id.ll_home)?.apply {
                            requestFocus()
                            requestFocusFromTouch()
                        }
                    }
                }
            } else {
                findViewById<ImageView?>(R.id.iv_menu)?.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            if (!PlayerUtils.isTvDevice(this)){
                castContext?.sessionManager?.addSessionManagerListener(sessionListener, CastSession::class.java)

                // Seeds currentCastSession from the session manager when the listener has not
                // reported one yet, for example a session that was already running before this
                // resume.
                if (currentCastSession == null) {
                    currentCastSession = CastContext.getSharedInstance(this).sessionManager.currentCastSession
                }
            }


        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    override fun onStart() {
        // Add the Cast Session Manager Listener to monitor the session
        try {
            // Registers the listener before super.onStart(); unlike onResume this also runs on TV
            // devices, and any failure is only logged.
            CastContext.getSharedInstance(this)
                .sessionManager.addSessionManagerListener(sessionListener, CastSession::class.java)
        }catch (e:Exception){
            Log.e("df","$e")
        }
        super.onStart()
    }

    override fun onStop() {
        // Remove the Cast Session Manager Listener to stop monitoring the session
        try {
            CastContext.getSharedInstance(this)
                .sessionManager.removeSessionManagerListener(sessionListener, CastSession::class.java)
        }catch (e:Exception){
            Log.e("df","$e")
        }
        super.onStop()
    }

    /**
     * A menu key release moves focus to the home tab and is consumed by returning true, so default
     * handling is skipped.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            findViewById<LinearLayout?>(R.id.ll_home)?.apply {
                requestFocus()
                requestFocusFromTouch()
            }
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Back first closes an open drawer and sends focus to home; otherwise it returns to home from
     * any other section, and only on home does it call RecordingManager.confirmExit.
     * super.onBackPressed is never called, so this method does not finish the activity itself.
     */
    override fun onBackPressed() {
        // Fecha drawer, se aberto
        val drawer = findViewById<DrawerLayout?>(R.id.drawer)
        if (drawer != null) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START)
                drawer.clearFocus()
                findViewById<LinearLayout?>(R.id.ll_home)?.apply {
                    isFocusable = true
                    requestFocus()
                    requestFocusFromTouch()
                }
                return
            }
        }

        // Example: in movies (1) a back press sets 0 and showCurrentSection opens home; a second
        // back press reaches confirmExit.
        if (AppFlags.currentSection != 0) {
            AppFlags.currentSection = 0
            showCurrentSection()
        } else {
            RecordingManager.confirmExit(this)
        }
    }


    /**
     * Handles KEYCODE_MENU before any focused view: focus moves to home on both down and up, and
     * the event then goes straight to onKeyDown or onKeyUp, where onKeyUp consumes it; all other
     * keys take the normal dispatch path.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val keycode = event.keyCode
        val isActionDown = event.action == KeyEvent.ACTION_DOWN

        return when (keycode) {
            KeyEvent.KEYCODE_MENU -> {
                findViewById<LinearLayout?>(R.id.ll_home)?.apply {
                    requestFocus()
                    requestFocusFromTouch()
                }
                if (isActionDown) onKeyDown(keycode, event) else onKeyUp(keycode, event)
            }

            else -> super.dispatchKeyEvent(event)
        }
    }
    /**
     * A tab tap calls its section method only when that tab is not already open, so tapping the
     * current tab again does not rebuild its fragment.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_menu -> {
                findViewById<DrawerLayout?>(R.id.drawer)?.apply {
                    openDrawer(GravityCompat.START)
                    isFocusable = true
                    requestFocus()
                    requestFocusFromTouch()
                }
            }
            R.id.iv_sort -> {
                // Sort does nothing on home; 2, 3 and 5 pick their own category type, while 1, 4
                // and any other value use movie_category. After a pick, showCurrentSection
                // re-renders the section from AppFlags.currentSection.
                val section = AppFlags.currentSection
                if (section != 0) {
                    val type = when (section) {
                        2 -> "series_category"
                        3 -> "live_category"
                        5 -> "playlist_category"
                        else -> "movie_category"
                    }
                    RecordingManager.showCategoryPicker(this, type, object : CategoryListener {
                        override fun onCategorySelected(categoryId: String?, categoryName: String) {
                            showCurrentSection()
                        }
                    }
                    )
                }
            }
            R.id.ivVpn -> {
                startActivity(Intent(this, VPNConnectActivity::class.java))
            }
            R.id.ll_home -> {
                if (AppFlags.currentSection != 0) {
                    showHomeSection()
                }
            }
            R.id.ll_movie -> {
                if (AppFlags.currentSection != 1) {
                    showMovieSection()
                }
            }
            R.id.ll_series -> {
                if (AppFlags.currentSection != 2) {
                    showSeriesSection()
                }
            }
            R.id.ll_live -> {
                if (AppFlags.currentSection != 3) {
                    showLiveSection()
                }
            }
            R.id.ll_more -> {
                if (AppFlags.currentSection != 4) {
                    showMoreSection()
                }
            }
            // Playlist has no show method of its own; this branch runs the same steps inline
            // (section, header, tab, fragment, icon pulse) with a StreamListFragment of type
            // "playlist".
            R.id.ll_playlist -> {
                if (AppFlags.currentSection != 5) {
                    AppFlags.currentSection = 5
                    updateHeader()
                    updateTabSelection(playlist = true)
                    val fragment = StreamListFragment().apply {
                        val bundle = Bundle()
                        bundle.putString("type", "playlist")
                        this.arguments = bundle
                    }
                    currentFragment = fragment
                    showFragment(fragment)
                    findViewById<ImageView?>(R.id.iv_playlist)?.apply {
                        val scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.2f)
                        val scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.2f)
                        ObjectAnimator.ofPropertyValuesHolder(this, scaleX, scaleY).apply {
                            cancel()
                            duration = animationDuration.toLong()
                            repeatCount = 1
                            repeatMode = ValueAnimator.REVERSE
                            start()
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onRestart() {
        super.onRestart()
        // The flag is cleared before recreate() so the new instance does not recreate again; its
        // onCreate then restores the section through showCurrentSection.
        if (AppFlags.needsRecreate) {
            AppFlags.needsRecreate = false
            recreate()

            // Restaura o foco
            findViewById<LinearLayout?>(R.id.ll_home)?.apply {
                requestFocus()
                requestFocusFromTouch()
            }
        }
    }
    /**
     * Only configuration changes the manifest declares as handled arrive here; each one starts a
     * fresh DashboardActivity and finishes this one, and the new instance rebuilds from
     * AppFlags.currentSection.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        startActivity(
                Intent(this, DashboardActivity::class.java)
            )
            finish()
    }
}
