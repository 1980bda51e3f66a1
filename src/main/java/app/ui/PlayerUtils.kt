/*
 * Stateless helpers that read settings from AppPrefs and the account from AppConfig. They cover
 * time formatting, device checks, logout, stream URL building and the choice of player for a
 * stream or episode. Playback first tries a user-chosen external player and falls back to the
 * built-in activities. Every URL is assembled by baseUrl from the stored server, username and
 * password. Nothing is cached, so a changed preference applies on the next call.
 */
package app.ui

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.prefs.AppConfig
import app.prefs.AppPrefs
import com.velbevel.devplayer.activities.AppActivity
import com.velbevel.devplayer.activities.LogActivity
import com.velbevel.devplayer.activities.PlayExternalPlayerActivity
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.player.PlayerActivity
import com.velbevel.devplayer.player.StreamLivePlayerActivity
import com.velbevel.devplayer.player.myplayer.activities.IJKLivePlayerActivity
import com.xplay.p2plustv.R
import java.text.SimpleDateFormat
import java.util.Date

object PlayerUtils {

    /**
     * Builds a new formatter on every call, so threads never share one. The pattern comes from the
     * time_format preference, or "HH:mm" when it is absent.
     */
    fun currentTime(): String =
        SimpleDateFormat(AppPrefs.prefs?.getString("time_format", "HH:mm") ?: "HH:mm").format(Date())

    /**
     * Uses the default locale for day and month names.
     */
    fun currentDate(): String = SimpleDateFormat("EEE, dd MMM yyyy").format(Date())

    fun getSectionColor(context: Context): Int {
        val value = TypedValue()
        // Resolves colorAccent against the context's current theme, so the result follows whatever
        // theme that context carries.
        context.theme.resolveAttribute(R.attr.colorAccent, value, true)
        return value.data
    }

    /**
     * Only UI_MODE_TYPE_TELEVISION counts. isTvLayout simply forwards here.
     */
    fun isTvDevice(context: Context): Boolean =
        (context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).currentModeType ==
                Configuration.UI_MODE_TYPE_TELEVISION

    /**
     * A smallest width below 600dp counts as mobile in either orientation, so a 411dp phone is
     * mobile and a 600dp tablet is not.
     */
    fun isMobileDevice(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp < 600

    fun isTvLayout(context: Context): Boolean = isTvDevice(context)

    /** Forgets the account, the import state and the imported catalogue, then opens the login screen. */
    fun logoutUser(activity: Activity) {
        // Clears every AppConfig entry, including the url, username and password that baseUrl
        // reads, then drops all tables of the stream database.
        AppConfig.editor?.clear()?.apply()
        (activity.application as AppActivity).component.streamDatabaseProvider.get().dropAllTables()
        AppPrefs.editor?.apply {
            // Only these import-status and login keys are removed. Other AppPrefs settings, such
            // as the chosen players and formats, survive logout.
            for (key in listOf("liveCatStatus", "liveDataStatus", "SeriesCatStatus", "SeriesDataStatus",
                "backdropDataStatus", "movieDataApiStatus", "movieCategoryApiStatus", "epg_api_status", "userLogin"))
                remove(key)
            apply()
        }
        // NEW_TASK together with CLEAR_TASK empties the back stack, so Back on the login screen
        // cannot return to a logged-in screen.
        activity.startActivity(Intent(activity, LogActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        activity.finish()
    }

    /** Landscape hides the system bars, portrait shows them. */
    fun onOrientation(orientation: Int, activity: Activity) {
        // Sticky immersive mode lets a swipe show the navigation bar only briefly. Every
        // orientation other than landscape, including undefined, shows the bars.
        activity.window.decorView.systemUiVisibility =
            if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            else View.SYSTEM_UI_FLAG_VISIBLE
    }

    fun handleOrientation(orientation: Int, activity: Activity) = onOrientation(orientation, activity)

    /**
     * Empty or non-numeric text gives 0: "7.5" gives 7.5 and "N/A" gives 0.
     */
    fun parseRating(rating: String): Float = rating.toFloatOrNull() ?: 0f

    /**
     * Null, empty, non-numeric or out-of-range text gives 0.
     */
    fun parseLong(value: String?): Long = value?.toLongOrNull() ?: 0L

    /** Opens [url] in the stored external player [packageName] and gives true; gives false when none is stored. */
    private fun playExternal(context: Context, url: String, name: String?, packageName: String?): Boolean {
        // A null or empty package means no external player is stored, so the caller falls back to
        // a built-in player.
        if (packageName.isNullOrEmpty()) return false
        context.startActivity(Intent(context, PlayExternalPlayerActivity::class.java)
            .putExtra("url", url).putExtra("app_name", name).putExtra("package_name", packageName))
        return true
    }

    /** The episode goes to the stored series player, else to the player through its companion, the series model as the "model" extra. */
    fun playEpisode(
        activity: Activity, episode: EpisodeSeasonModel?, episodes: ArrayList<EpisodeSeasonModel>, series: StreamDataModel?
    ) {
        // When no episode is given, the first in the list is used. An empty list leaves chosen
        // null.
        val chosen = episode ?: episodes.firstOrNull()
        if (playExternal(activity, episodeUrl(chosen), AppPrefs.seriesPlayerName, AppPrefs.seriesPlayerPackageName)) return
        // The episode goes through a static field on PlayerActivity, not through the intent. It
        // must be set before the activity starts, and each call overwrites the previous value.
        PlayerActivity.episode = chosen
        activity.startActivity(Intent(activity, PlayerActivity::class.java)
            .putExtra("type", "series").putExtra("model", series))
    }

    /**
     * Streams open the stored live or movie player; otherwise live streams open the live player (the
     * software decoder one when the hardware decoder is off).
     */
    fun playStream(context: Context, model: StreamDataModel, categoryId: String?, type: String) {
        val live = model.streamType == "live"
        // Live streams use the live player name and package, everything else uses the movie pair.
        if (playExternal(context, streamUrl(model), if (live) AppPrefs.livePlayerName else AppPrefs.moviePlayerName,
                if (live) AppPrefs.livePlayerPackageName else AppPrefs.moviePlayerPackageName)) return
        val player = when {
            !live -> PlayerActivity::class.java
            // The decoder preference defaults to true, so live streams open
            // StreamLivePlayerActivity unless it is stored as false, which selects
            // IJKLivePlayerActivity.
            AppPrefs.prefs?.getBoolean("decoder", true) ?: true -> StreamLivePlayerActivity::class.java
            else -> IJKLivePlayerActivity::class.java
        }
        // The built-in player receives the model itself, not the URL, along with the category and
        // type the caller passed.
        context.startActivity(Intent(context, player)
            .putExtra("model", model).putExtra("category_id", categoryId).putExtra("type", type))
    }

    /** Account gates: a device the status service removed plays nothing. */
    fun isPlayable(): Boolean = !(AppPrefs.prefs?.getBoolean("isRemoved", false) ?: false)

    /**
     * Gives the same answer as isPlayable.
     */
    fun isExternalPlayerAvailable(): Boolean = isPlayable()

    fun baseUrl(kind: String): String {
        val p = AppConfig.prefs
        // Trailing slashes are trimmed from the stored url so only one slash joins it. For
        // example, a url "srv/" with kind "live" gives "srv/live/<username>/<password>/".
        return "${(p?.getString("url", "") ?: "").trimEnd('/')}/$kind/${p?.getString("username", "")}/${p?.getString("password", "")}/"
    }

    /**
     * A url set on the model wins. Otherwise live streams append the live_format preference (".ts"
     * when empty), and others append "." and the container extension, so stream 42 with mp4 ends
     * in "/movie/<username>/<password>/42.mp4".
     */
    fun streamUrl(model: StreamDataModel): String = when {
        !model.url.isNullOrEmpty() -> model.url!!
        model.streamType == "live" ->
            baseUrl("live") + model.streamId + (AppPrefs.prefs?.getString("live_format", "") ?: "").ifEmpty { ".ts" }
        else -> baseUrl("movie") + model.streamId + "." + model.containerExtension
    }

    /**
     * Episodes use the series path with the episode's id and container extension.
     */
    fun episodeUrl(episode: EpisodeSeasonModel?): String =
        baseUrl("series") + episode?.episodeId + "." + episode?.containerExtension

    /**
     * A null model gives an empty string instead of a URL.
     */
    fun getStreamUrl(model: StreamDataModel?): String = model?.let { streamUrl(it) } ?: ""

    fun playWithPlayer(context: Context, url: String, which: String) {
        try {
            // "vlc" selects one fixed package and any other value selects the other. If that app
            // is missing, the exception from startActivity is caught and printed, so nothing
            // opens.
            context.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*")
                .setPackage(if (which == "vlc") "org.videolan.vlc" else "com.mxtech.videoplayer.ad"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Counts as enabled when the external_epg preference was never stored.
     */
    fun isEpgUrlEnabled(): Boolean = AppPrefs.prefs?.getBoolean("external_epg", true) ?: true

    /** An M3U login has no series or playlists of its own. */
    fun isLimitedMode(): Boolean = AppPrefs.prefs?.getString("login_type", "") == "xtream code m3u"

    /**
     * Hides the soft keyboard of view's window. A null context does nothing.
     */
    fun hideKeyboard(context: Context?, view: View) {
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)
            ?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** From Android 10 on, scoped storage makes the write permission meaningless. */
    fun isWritePermissionExempt(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    /** Backups go to the app's own directory (Storage), so access means that directory is writable. */
    fun hasStorageAccess(): Boolean = java.io.File(Storage.backupDirectory()).canWrite()

    /**
     * Gives an empty string when no username is stored or AppConfig.prefs is null.
     */
    fun currentUserName(): String = AppConfig.prefs?.getString("username", "") ?: ""
}
