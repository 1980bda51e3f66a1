/*
 * Shows the details screen for one movie passed in the launching intent. It reads the model, type
 * and category from the extras, then fills the title, a backdrop pager and a horizontal
 * related-movies row from the stream database. Coroutine jobs on the view model check favourite
 * status and load movie info, and the LiveData observers for them are registered before those jobs
 * start. One onClick routes every control, and downloads pass through a confirmation dialog and
 * storage-permission checks (request code 101) before the system DownloadManager gets the stream
 * URL.
 */
package com.velbevel.devplayer.activities

import android.Manifest
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.view.Window
import android.view.WindowManager

import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import recycler.RecyclerViewHelper

import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.viewmodels.MovieSeriesViewModel
import com.flaviofaria.kenburnsview.KenBurnsView
import com.xplay.p2plustv.R

import app.coroutines.favouriteStatusChecker
import app.coroutines.loadMovieInfoJob
import app.coroutines.toggleFavouriteJob
import app.inject.AdsLoader
import app.inject.BaseActivity
import app.inject.CancelButtonClickListener
import app.inject.NoButtonClickListener
import app.inject.PermissionGrantListener
import app.inject.PositiveButtonClickListener
import app.inject.StreamStatusObserver
import app.inject.SwitchingObserver
import app.inject.Toasts
import app.playlist.PlaylistDialogHelper
import app.playlist.StreamMenuHelper
import app.ui.AppFlags
import app.ui.PlayerUtils
import app.ui.ThemeLocaleHelper

import transformers.DepthPageTransformer
import extensions.ViewExtensions
import adapters.BackdropPagerAdapter
import app.adapter.RelatedMoviesAdapter
import app.prefs.AppPrefs
import app.database.StreamDatabase

import kotlinx.coroutines.launch

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator
import ru.tinkoff.scrollingpagerindicator.ViewPagerAttacher

import java.io.File
import java.util.ArrayList

class MovieDetailActivity : BaseActivity(), View.OnClickListener {


    /**
     * Obtained through the viewModels delegate, so the same instance survives configuration
     * changes; the coroutine jobs launched here run in its viewModelScope.
     */
    val viewModel by viewModels<MovieSeriesViewModel>()
    /**
     * Must be assigned before loadMovieDetails runs, because it queries related streams from it;
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var streamDataBase: StreamDatabase
    /**
     * Taken from the "model" extra; when it is null, play, add-to-playlist and image loading do
     * nothing, and the title is shown empty.
     */
    var streamModel: StreamDataModel? = null
    /**
     * Final value is decided in readIntentExtras and is passed on to playback and the
     * related-movies adapter.
     */
    var categoryId: String? = null
    /**
     * Handed to RelatedMoviesAdapter, so like the database it must be set before loadMovieDetails.
     */
    lateinit var streamMenuHelper: StreamMenuHelper
    /**
     * Backdrop URLs for the pager; rebuilt on each loadMovieDetails and holds at most the stream
     * icon.
     */
    var imageUrls: ArrayList<String> = ArrayList()
    var relatedMovies: ArrayList<StreamDataModel>? = null
    /**
     * Used only when the add-to-playlist control is tapped.
     */
    lateinit var playlistDialogHelper: PlaylistDialogHelper
    /**
     * Mirrors whether ll_detail is hidden; starts false because onCreate shows that view.
     */
    var isDetailHidden = false
    /**
     * Passed as-is to toggleFavouriteJob, so the toggle acts on whatever value was last stored
     * here.
     */
    var isFavourite = false
    /**
     * Defaults to "movie"; the value "playlist" makes the category come from the model's playlist
     * category.
     */
    var type = ""
    /**
     * Destination folder for downloads, recomputed at the start of every downloadMovie call.
     */
    var downloadPath = ""
    var downloadFile: File? = null

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Clears both flags before handing the back press to the dispatcher, which the back arrow also
     * reaches through onClick.
     */
    override fun onBackPressed() {
        isDetailHidden = false
        isFavourite = false
        onBackPressedDispatcher.onBackPressed()
    }


    /**
     * requestWindowFeature must run before any content view is set, or the platform throws, so it
     * comes ahead of setContentView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        // Theme is applied before the layout is inflated so the inflated views pick it up.
        ThemeLocaleHelper.applyTheme(this)
        setupActivity()
        setContentView(R.layout.activity_movie_new_detail)
        val rlShadow: RelativeLayout? = findViewById(R.id.rl_shadow)
        rlShadow?.background = ThemeLocaleHelper.getThemeShadow(this)
        val handler = Handler(Looper.getMainLooper())
        // readIntentExtras must run before loadMovieDetails, which reads the type, streamModel and
        // categoryId set here.
        readIntentExtras()

        // Observers are attached before loadMovieDetails launches the jobs that feed streamData
        // and isFavourite.
        viewModel.streamData.observe(this, SwitchingObserver(this, 3))

        viewModel.isFavourite.observe(this, StreamStatusObserver(this, 5))

        loadMovieDetails()

        findViewById<RelativeLayout>(R.id.ll_detail)?.let { ViewExtensions.show(it) }

        findViewById<RelativeLayout>(R.id.rl_movie_name)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_info)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_add_playlist)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_play)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_videolayout)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_download)?.setOnClickListener(this)
        findViewById<KenBurnsView>(R.id.ivBackdrop)?.setOnClickListener(this)
        val play: ImageView? = findViewById(R.id.iv_play)
        play?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_watch_tailler)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_heart_favourite)?.setOnClickListener(this)
        val rlShadows: RelativeLayout? = findViewById(R.id.rl_shadow)
        rlShadows?.background = ThemeLocaleHelper.getThemeShadow(this)
        // The playlist button is only made visible when the flag is on.
        if (AppFlags.playlistEnabled) {
            findViewById<LinearLayout>(R.id.ll_add_playlist)?.let { ViewExtensions.show(it) }
        }
    }

    /**
     * Example: category_id "-3" keeps "-3". Any other extra, including the default "-1", is
     * overwritten: type "playlist" takes playlistCategoryId and anything else takes the model's
     * categoryId, which is null when no model was passed.
     */
    private fun readIntentExtras() {
        type = intent.extras?.getString("type") ?: "movie"
        streamModel = intent.extras?.getParcelable("model")
        categoryId = intent.getStringExtra("category_id") ?: "-1"
        categoryId =
            if (categoryId == "-3") categoryId
            else if (type == "playlist") streamModel?.playlistCategoryId
            else streamModel?.categoryId
    }

    /**
     * Focus is requested first on iv_play and then on ivBack, so ivBack ends up holding it until
     * onResume, which runs afterwards, moves it to ll_play.
     */
    fun loadMovieDetails() {
        val ivPlay: ImageView? = findViewById(R.id.iv_play)

        ivPlay?.isFocusable = true
        ivPlay?.requestFocus()
        ivPlay?.requestFocusFromTouch()

        val movieName: TextView? = findViewById(R.id.tv_movie_name)
        movieName?.text = streamModel?.name ?: ""

        // Launched in viewModelScope, so the check outlives activity recreation and is cancelled
        // only when the view model is cleared.
        viewModel.viewModelScope.launch { favouriteStatusChecker(viewModel, streamModel) }

        findViewById<ProgressBar>(R.id.progress)?.let { ViewExtensions.hide(it) }

        val innerDetail: LinearLayout? = findViewById(R.id.ll_inner_detail)
        innerDetail?.let {
            ViewExtensions.show(it)
        }
        val ivBack: ImageView? = findViewById(R.id.ivBack)

        ivBack?.isFocusable = true
        ivBack?.requestFocus()
        ivBack?.requestFocusFromTouch()
        findViewById<ProgressBar>(R.id.progress_relatedVideos)?.let { ViewExtensions.hide(it) }
        findViewById<RecyclerView>(R.id.recyclerView)?.isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.recyclerView)?.setHasFixedSize(false)
        // The query is filtered by the category and type resolved in readIntentExtras; a null
        // result is handled like an empty list by the isNullOrEmpty check below.
        relatedMovies = streamDataBase.getRelatedStreams(categoryId, type, 15, "movie")
        // The current movie is not listed among its own related movies
        relatedMovies?.takeIf { it.isNotEmpty() }?.find { it.streamId == streamModel!!.streamId }?.let { streamModel ->
            relatedMovies?.remove(streamModel)
        }
        // When nothing is related, the list and its heading are hidden and a "no related movies"
        // text is shown in their place.
        if (relatedMovies.isNullOrEmpty()) {
            findViewById<RecyclerView>(R.id.recyclerView)?.let { ViewExtensions.hide(it) }
            findViewById<TextView>(R.id.tv_no_related_movies_found)?.let { ViewExtensions.show(it) }
            findViewById<TextView>(R.id.tv_related_movies)?.let { ViewExtensions.hide(it) }
        } else {
            findViewById<RelativeLayout>(R.id.ll_relatedVideos)?.let { ViewExtensions.show(it) }
            findViewById<TextView>(R.id.tv_related_movies)?.let { ViewExtensions.show(it) }
            findViewById<RecyclerView>(R.id.recyclerView)?.let { ViewExtensions.show(it) }
            findViewById<TextView>(R.id.tv_no_related_movies_found)?.let { ViewExtensions.hide(it) }
            // The row scrolls horizontally and is not reversed.
            findViewById<RecyclerView>(R.id.recyclerView)?.let { RecyclerViewHelper.setupLayout(LinearLayoutManager.HORIZONTAL, false, it) }
            val relatedMoviesAdapter =
                RelatedMoviesAdapter(relatedMovies!!, this@MovieDetailActivity, type, categoryId, false, streamMenuHelper = streamMenuHelper)
            findViewById<RecyclerView>(R.id.recyclerView)?.adapter = relatedMoviesAdapter
        }

        // Clearing first keeps repeated calls from piling up duplicate URLs; when the icon is null
        // or empty, no pager adapter is attached at all.
        imageUrls.clear()
        streamModel?.let { streamModel ->
            if (!streamModel.streamIcon.isNullOrEmpty()) {
                imageUrls.add(streamModel.streamIcon!!)
                setupImagePager()
            }
            // The info load needs a model, so it is skipped when the intent carried none.
            viewModel.viewModelScope.launch { loadMovieInfoJob(viewModel, streamModel) }
        }
    }

    /**
     * The adapter receives both the URL list and the icon separately. The indicator is attached
     * only after the adapter is set, since the attacher reads the pager's adapter. Any exception
     * during setup is printed and the screen carries on without a pager.
     */
    fun setupImagePager() {
        try {
            val viewPager: ViewPager? = findViewById(R.id.viewPager)
            val transitionEffect: ViewPager.PageTransformer = DepthPageTransformer()
            if (viewPager != null) {
                viewPager.adapter = BackdropPagerAdapter(
                    this, imageUrls, streamModel?.streamIcon
                )
                // The true argument draws pages in reverse order, as the depth transformer stacks
                // them.
                viewPager.setPageTransformer(true, transitionEffect)
                findViewById<ScrollingPagerIndicator>(R.id.indicator)?.attachToPager(viewPager, ViewPagerAttacher())


                val pagerAdapter: PagerAdapter? = viewPager.adapter
                pagerAdapter?.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Picks a folder, then enqueues the stream. Example: if the public Downloads folder exists and
     * the app folder cannot be created, that Downloads path is used. If the app folder exists or
     * is created, its Downloads subfolder replaces it, provided that subfolder already exists or
     * mkdirs succeeds; otherwise the app folder itself is used.
     */
    fun downloadMovie() {
        var myDir: File
        val publicDownloadsDir =
            File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath)
        if (publicDownloadsDir.exists()) {
            downloadPath = publicDownloadsDir.absolutePath
        }
        myDir = File(
            Environment.getExternalStorageDirectory(),
            "P2Plus Play"
        )
        if (!myDir.exists()) {
            val result = myDir.mkdirs()
            if (result) {
                downloadPath = myDir.absolutePath
                downloadFile = File(
                    Environment.getExternalStorageDirectory().toString() + "/P2Plus Play",
                    "Downloads"
                )
                if (!downloadFile!!.exists()) {
                    val downloadFolder = downloadFile!!.mkdirs()
                    if (downloadFolder) {
                        downloadPath = downloadFile!!.absolutePath
                    }
                } else {
                    downloadPath = downloadFile!!.absolutePath
                }
            }
        } else {
            downloadPath = myDir.absolutePath
            downloadFile =
                File(
                    Environment.getExternalStorageDirectory().toString() + "/P2Plus Play",
                    "Downloads"
                )
            if (!downloadFile!!.exists()) {
                val downloadFolder = downloadFile!!.mkdirs()
                if (downloadFolder) {
                    downloadPath = downloadFile!!.absolutePath
                }
            } else {
                downloadPath = downloadFile!!.absolutePath
            }

        }
        // The URL to fetch comes from PlayerUtils for the current model.
        val videoUrl: String = PlayerUtils.getStreamUrl(streamModel)

        try {
            val downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val video = Uri.parse(videoUrl)
            val request = DownloadManager.Request(video)
            // The notification stays visible while downloading and after completion.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            // File name example: name " Heat " with containerExtension "mkv" becomes "Heat.mkv",
            // because the trim removes spaces and control characters at both ends.
            request.setDestinationUri(Uri.fromFile(File(
                downloadPath,
                (streamModel!!.name ?: "").trim { it <= ' ' } + "." + streamModel!!.containerExtension
            )))
            downloadManager.enqueue(request)

        } catch (e: Exception) {
            // Any failure while parsing the URL, building the request or enqueueing ends here with
            // a short toast instead of a crash.
            Toast.makeText(this, "Error : Sorry we can't Download this video", Toast.LENGTH_SHORT)
                .show()


        }

    }

    /**
     * Moves the pager one page forward. Example: with one image and position 0, that is the last
     * index, so it only logs and stays put. Any exception is printed and swallowed.
     */
    fun showNextImage(currentPosition: Int) {
        try {
            val viewPager: ViewPager? = findViewById(R.id.viewPager)
            if (!imageUrls.isNullOrEmpty()) {
                if (currentPosition == imageUrls.size - 1) {
                    Log.i("MovieDetailActivity", currentPosition.toString())
                } else {
                    val nextPosition = currentPosition + 1
                    if (nextPosition < imageUrls.size) {
                        viewPager?.setCurrentItem(nextPosition, true)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * From API 23 both storage permissions must be granted at runtime; below that they are granted
     * at install time, so the download starts directly.
     */
    fun checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            ) {
                downloadMovie()
            } else {
                // The request code 101 is the one matched in onActivityResult and
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ), 101
                )
            }
        } else {
            downloadMovie()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Returning with code 101 re-runs the check, so a permission granted while away leads
        // straight to the download.
        if (requestCode == 101) checkPermissions()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 101) {
            // Only the first result is read, which belongs to WRITE_EXTERNAL_STORAGE because it is
            // first in the requested array.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadMovie()
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !shouldShowRequestPermissionRationale(permissions[0])) {
                    AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setTitle("Download")
                        .setMessage("Do you want to download " + (streamModel?.name ?: "") + "  movie")
                        .setNegativeButton("cancel", CancelButtonClickListener)
                        .setPositiveButton("Grant", PermissionGrantListener(this, 1))
                        .show()
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_play, R.id.ll_play, R.id.rl_videolayout -> {
                streamModel?.let { streamModel ->
                    if (PlayerUtils.isPlayable()) {
                        // A missing prefs object or missing "isActive" key both count as active,
                        // so playback proceeds by default.
                        if (AppPrefs.prefs?.getBoolean("isActive", true) ?: true) {
                            PlayerUtils.playStream(this, streamModel, categoryId, type)
                        }
                    }
                }
            }

            R.id.ll_add_playlist -> {
                streamModel?.let { streamModel -> playlistDialogHelper.showPlaylistDialog(this, streamModel, null, null) }
            }

            // The download only starts after the user confirms in this dialog.
            R.id.ll_download -> {
                AlertDialog.Builder(this, R.style.AlertDialogCustom)
                    .setCancelable(true)
                    .setTitle("Download")
                    .setMessage("Do you want to download " + (streamModel?.name ?: "") + "  movie")
                    .setNegativeButton("No", NoButtonClickListener)
                    .setPositiveButton("yes", PositiveButtonClickListener(this, 1))
                    .show()
            }

            R.id.ll_info, R.id.rl_movie_name -> {
                // isDetailHidden true means ll_detail is hidden. Each click flips both the flag
                // and the view together.
                if (!isDetailHidden) {
                    isDetailHidden = true
                    findViewById<RelativeLayout>(R.id.ll_detail)?.let { ViewExtensions.hide(it) }
                } else {
                    isDetailHidden = false
                    findViewById<RelativeLayout>(R.id.ll_detail)?.let { ViewExtensions.show(it) }
                }
            }

            R.id.ll_watch_tailler -> {
                val youtubeUrl: String? = streamModel?.youtubeTrailer
                // A null or empty trailer URL shows an error toast instead of opening the player.
                if (!youtubeUrl.isNullOrEmpty()) {
                    val intent = Intent(this, YouTubePlayerActivity::class.java)
                    intent.putExtra("youtube_trailer", youtubeUrl)
                    startActivity(intent)
                } else {
                    Toasts.show(getString(R.string.no_trailer_error), 3000, 3)
                }
            }

            R.id.ivBack -> {
                onBackPressed()
            }
            R.id.ll_heart_favourite -> {
                // Runs in viewModelScope with the current isFavourite and model.
                viewModel.viewModelScope.launch { toggleFavouriteJob(isFavourite, viewModel, streamModel) }
            }

        }
    }


    /**
     * Runs after onCreate and on every return, so ll_play takes focus over the earlier requests,
     * and ads are reloaded each time.
     */
    override fun onResume() {
        super.onResume()
        findViewById<LinearLayout>(R.id.ll_play)?.isFocusable = true
        findViewById<LinearLayout>(R.id.ll_play)?.requestFocus()
        findViewById<LinearLayout>(R.id.ll_play)?.requestFocusFromTouch()
        AdsLoader.loadAds(this, findViewById<RelativeLayout>(R.id.rl_ads))
    }

    /**
     * Delivered only for configuration changes the activity handles itself; the orientation is
     * read after super has applied the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        PlayerUtils.handleOrientation(resources.configuration.orientation, this@MovieDetailActivity)
    }
}
