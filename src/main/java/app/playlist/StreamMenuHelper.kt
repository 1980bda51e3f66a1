/*
 * Builds a popup menu for one stream and shows or hides each item by the list mode, the favourite
 * table, feature flags, the stream type and any connected cast session. It then appends one item
 * for each stored external player. A nested click listener keeps the model, mode, players list and
 * cast session. It turns each choice into a database change, a dialog, an activity launch or
 * playback, and reports back through the dismiss callback. Removing from favourites or a playlist
 * goes through one shared method, which shows a toast and reports whether the stream is still
 * listed. Favourite changes also clear the static cache for the stream's type.
 */
package app.playlist

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import app.cache.LiveCache
import app.cache.MovieCache
import app.cache.SeriesCache
import app.callback.BooleanCallback
import app.callback.OnDismissCallback
import app.prefs.AppPrefs
import app.database.ExternalPlayerDatabase
import app.database.RecentWatchDatabase
import app.database.StreamDatabase
import app.dialog.DeleteConfirm
import app.inject.Toasts
import app.listener.VoidCallback
import app.ui.AppFlags
import app.ui.CastLauncher
import app.ui.PlayerUtils
import app.ui.RecordingManager
import app.ui.StoragePermissionChecker
import com.velbevel.devplayer.activities.CatchUpActivity
import com.velbevel.devplayer.activities.PlayExternalPlayerActivity
import com.velbevel.devplayer.models.ExternalPlayerModelClass
import com.velbevel.devplayer.models.StreamDataModel
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.xplay.p2plustv.R

/**
 * The click listener reaches the databases, playlist dialog helper and toast maker through this
 * instance.
 */
class StreamMenuHelper(
    val externalPlayerDatabase: ExternalPlayerDatabase,
    val streamDatabase: StreamDatabase,
    val recentWatchDatabase: RecentWatchDatabase,
    val helper: ActionHelper,
    val playlistManager: PlaylistDialogHelper,
    val toastMaker: ToastMaker
) {
    /**
     * Visibility is set in a fixed order, and later steps override earlier ones: playlist items by
     * mode, then favourite, delete, cast and type-specific items. Example: mode "playlist" with
     * playlists enabled hides add-to-playlist and shows remove-from-playlist.
     */
    fun showStreamMenu(
        context: Context,
        anchoredView: View,
        model: StreamDataModel,
        mode: String,
        callback: OnDismissCallback
    ) {
        // Starts empty, so a series menu without the m3u login type gives the listener an empty
        // list, and no external-player id can match.
        var players = ArrayList<ExternalPlayerModelClass>()

        val popup = PopupMenu(context, anchoredView)
        popup.inflate(R.menu.menu_option_vls_mx_dwnld_fav)
        // Add-to-playlist is shown by default, and the checks below may hide it.
        popup.menu.findItem(R.id.add_to_playlist).setVisible(true)

        if (mode == "playlist") {
            popup.menu.findItem(R.id.add_to_playlist).setVisible(false)
            if (AppFlags.playlistEnabled) popup.menu.findItem(R.id.remove_from_playlist).setVisible(true)
        }
        // This runs after the mode check, so a disabled flag hides both playlist items even in
        // playlist mode.
        if (!AppFlags.playlistEnabled) {
            popup.menu.findItem(R.id.add_to_playlist).setVisible(false)
            popup.menu.findItem(R.id.remove_from_playlist).setVisible(false)
        }

        when {
            mode == "favourite" -> {
                popup.menu.findItem(R.id.unfavorite).setVisible(true)
                popup.menu.findItem(R.id.favoirte).setVisible(false)
            }
            // Outside favourite mode, membership in the favourite table decides whether
            // unfavourite or favourite is offered. In favourite mode the lookup is skipped.
            streamDatabase.contains(model, "favourite") -> {
                popup.menu.findItem(R.id.unfavorite).setVisible(true)
                popup.menu.findItem(R.id.favoirte).setVisible(false)
            }
            else -> {
                popup.menu.findItem(R.id.unfavorite).setVisible(false)
                popup.menu.findItem(R.id.favoirte).setVisible(true)
            }
        }

        // Delete appears for both recent-watch modes, and otherwise for a stream whose category id
        // is "-4". A null category id is compared as an empty string and never matches.
        if (mode == "recent_watch_movie" || mode == "recent_watch_series") {
            popup.menu.findItem(R.id.delete).setVisible(true)
        } else {
            if ((model.categoryId ?: "") == "-4") popup.menu.findItem(R.id.delete).setVisible(true)
        }

        // Declared outside the try, so the listener gets null when the stream is a series or the
        // cast lookup throws. In those cases the cast item's visibility is not touched here.
        var castSession: CastSession? = null
        // Cast framework errors are caught and logged so the menu still opens.
        try {
            if (model.streamType != "series") {
                val castContext = CastContext.getSharedInstance(context)
                castSession = castContext.sessionManager.currentCastSession
                // The cast item is visible only while the current session reports connected. A
                // null session gives false.
                popup.menu.findItem(R.id.play_with_cast).setVisible(castSession?.isConnected == true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("df", "" + e)
        }

        when (model.streamType) {
            "series" -> {
                // Series get external-player entries only for the "xtream code m3u" login type. A
                // missing preference store falls back to the "xtream code api" default.
                val type = AppPrefs.prefs?.getString("login_type", "xtream code api") ?: "xtream code api"
                if (type == "xtream code m3u") {
                    val list = externalPlayerDatabase.getExternalPlayers()
                    players = list
                    addExternalPlayerItems(popup, list)
                }
            }
            "live" -> {
                val list = externalPlayerDatabase.getExternalPlayers()
                players = list
                addExternalPlayerItems(popup, list)
                // Catch-up shows only when tvArchive equals "1" exactly, compared
                // case-sensitively. Recording is always offered for live streams.
                popup.menu.findItem(R.id.catchup).setVisible(model.tvArchive.equals("1", ignoreCase = false))
                popup.menu.findItem(R.id.recording).setVisible(true)
            }
            else -> {
                val list = externalPlayerDatabase.getExternalPlayers()
                players = list
                addExternalPlayerItems(popup, list)
                // Any type other than "series" and "live", null included, gets the external
                // players and hides recording.
                popup.menu.findItem(R.id.recording).setVisible(false)
            }
        }

        // The listener receives the same players list whose positions became the item ids.
        popup.setOnMenuItemClickListener(MenuItemListener(players, context, model, popup, this, callback, castSession, mode))
        popup.show()
    }

    private fun addExternalPlayerItems(
        popup: PopupMenu,
        list: ArrayList<ExternalPlayerModelClass>
    ) {
        // Each player is added with its list index as both item id and order. The click listener
        // uses this to map a clicked id back to a player, and these small ids share one id space
        // with the inflated resource ids.
        if (!list.isEmpty()) {
            for (i in list.indices) {
                popup.menu.add(0, i, i, list[i].appName)
            }
        }
    }

    /** Removes the stream from the favourites or the playlist and reports whether it is still listed. */
    fun removeFromFavouriteOrPlaylist(
        model: StreamDataModel?,
        type: String,
        callback: BooleanCallback?
    ) {
        // A null model does nothing, and the callback is never called.
        if (model != null) {
            // Series are removed by seriesId and every other type by streamId. The stream type,
            // list type and playlistCategoryId are passed along to the database.
            val id = if (model.streamType == "series") model.seriesId else model.streamId
            val ok = streamDatabase.removeStream(id, model.streamType, type, model.playlistCategoryId)

            // The result is inverted for the callback: a successful removal reports false (no
            // longer listed), and a failed one reports true. The callback must be non-null
            // whenever the model is, or the !! throws.
            if (ok) {
                if (type == "playlist") toastMaker.showSuccessToast(R.string.remove_from_playlist) else toastMaker.showSuccessToast(R.string.remove_from_fav)
                callback!!.onResult(false)
            } else {
                if (type == "playlist") toastMaker.showErrorToast(R.string.error_add_playlist_data) else toastMaker.showErrorToast(R.string.error_on_remove_tofav)
                callback!!.onResult(true)
            }
        }
    }

    /**
     * Everything here is captured when the menu is built, so later changes to the favourite table
     * or the cast session do not show up in a click.
     */
    private class MenuItemListener(
        private val players: ArrayList<ExternalPlayerModelClass>,
        private val context: Context,
        private val model: StreamDataModel,
        private val popup: PopupMenu,
        private val menuHelper: StreamMenuHelper,
        private val callback: OnDismissCallback,
        private val castSession: CastSession?,
        private val mode: String
    ) : PopupMenu.OnMenuItemClickListener {

        /**
         * Every click is handled in two passes. First the id is matched against external-player
         * indices, then against the fixed resource ids.
         */
        override fun onMenuItemClick(item: MenuItem): Boolean {
            // "external player" shortcuts
            try {
                val list = players
                if (!list.isNullOrEmpty()) {
                    for (i in list.indices) {
                        // A matching index launches the external player only when the availability
                        // check and the "isActive" preference (default true) both pass. The loop
                        // stops at the first match either way.
                        if (item.itemId == i) {
                            val intent = Intent(context, PlayExternalPlayerActivity::class.java)
                            intent.putExtra("url", PlayerUtils.streamUrl(model))
                            intent.putExtra("app_name", list[i].appName)
                            intent.putExtra("package_name", list[i].packageName)
                            if (PlayerUtils.isExternalPlayerAvailable() && (AppPrefs.prefs?.getBoolean("isActive", true) ?: true)) {
                                context.startActivity(intent)
                            }
                            break
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            when (item.itemId) {
                R.id.unfavorite -> {
                    // Removes through the shared method, then clears the type cache and dismisses
                    // whatever the result was.
                    menuHelper.removeFromFavouriteOrPlaylist(model, "favourite", UnfavouriteCallback(callback))
                    clearCacheForType(menuHelper, model.streamType)
                    popup.dismiss()
                }
                R.id.favoirte -> {
                    if (model != null) {
                        val one = ArrayList<StreamDataModel>()
                        one.add(model)
                        // The insert result goes to the dismiss callback as onChanged true or
                        // false, followed by a success or error toast.
                        if (menuHelper.streamDatabase.insertStreams(one, "favourite")) {
                            callback.onChanged(true)
                            menuHelper.toastMaker.showSuccessToast(R.string.add_to_fav)
                        } else {
                            callback.onChanged(false)
                            menuHelper.toastMaker.showErrorToast(R.string.error_on_adding_fav)
                        }
                    }
                    clearCacheForType(menuHelper, model.streamType)
                    popup.dismiss()
                }
                R.id.add_to_playlist -> {
                    // Passes null as the third argument and hands the dismiss callback to the
                    // playlist dialog.
                    menuHelper.playlistManager.showPlaylistDialog(context, model, null, callback)
                    popup.dismiss()
                }
                R.id.remove_from_playlist -> {
                    // Removal waits for confirmation. PlaylistRemover removes on success, and
                    // DismissCallback turns its result into a plain dismiss. The popup is not
                    // dismissed here.
                    RecordingManager.showConfirmDialog(
                        context, null, null,
                        PlaylistRemover(menuHelper, model, DismissCallback(callback))
                    )
                }
                R.id.play_with_vlc -> {
                    // Playback needs both the availability check and the "isActive" preference.
                    // The popup is dismissed either way.
                    if (PlayerUtils.isExternalPlayerAvailable() && (AppPrefs.prefs?.getBoolean("isActive", true) ?: true)) {
                        PlayerUtils.playWithPlayer(context, PlayerUtils.streamUrl(model), "vlc")
                    }
                    popup.dismiss()
                }
                R.id.play_with_mx -> {
                    if (PlayerUtils.isExternalPlayerAvailable() && (AppPrefs.prefs?.getBoolean("isActive", true) ?: true)) {
                        PlayerUtils.playWithPlayer(context, PlayerUtils.streamUrl(model), "mx")
                    }
                    popup.dismiss()
                }
                R.id.play_with_cast -> {
                    // Uses the session captured when the menu was built.
                    CastLauncher.play(context, castSession, model)
                }
                R.id.recording -> {
                    // Recording starts only when the storage check returns true and no recording
                    // is marked "processing". Otherwise a toast reports the one already running.
                    if (StoragePermissionChecker.requestStoragePermissions(context)) {
                        val status = AppPrefs.prefs?.getString("recording_current_status", "") ?: ""
                        if (status == "processing") {
                            Toasts.show("Recording is already in progress", 3000, 3)
                        } else {
                            RecordingManager.startRecording(context, model)
                        }
                    }
                }
                R.id.catchup -> {
                    context.startActivity(Intent(context, CatchUpActivity::class.java).putExtra("stream_id", model.streamId))
                }
                R.id.delete -> {
                    // Deletion waits for confirmation, and RemoveRecentCallback does the removal.
                    DeleteConfirm.show(context, RemoveRecentCallback(mode, menuHelper, model, callback))
                }
            }
            // Returns false for every item, so PopupMenu treats the click as not consumed.
            return false
        }

        private class RemoveRecentCallback(
            private val mode: String,
            private val menuHelper: StreamMenuHelper,
            private val model: StreamDataModel,
            private val callback: OnDismissCallback
        ) : VoidCallback {
            /**
             * Series modes remove by seriesId and all others by streamId. The mode itself is
             * passed as the list type, and onRemoved is signalled after the call.
             */
            override fun call() {
                if (mode == "series" || mode == "recent_watch_series") {
                    menuHelper.recentWatchDatabase.removeRecent(model.seriesId, mode)
                } else {
                    menuHelper.recentWatchDatabase.removeRecent(model.streamId, mode)
                }
                callback.onRemoved()
            }
        }

        private class DismissCallback(private val callback: OnDismissCallback) : BooleanCallback {
            /**
             * The removal result is ignored, and only a dismiss is signalled.
             */
            override fun onResult(value: Boolean) = callback.onDismiss()
        }
    }

    companion object {
        /** Drops the cached list for the given stream type so it is loaded again. */
        private fun clearCacheForType(menuHelper: StreamMenuHelper, type: String?) {
            // Only "live", "movie" and "series" reset a cache. Any other type, or null, leaves all
            // caches untouched.
            when (type) {
                "live" -> LiveCache.cached = null
                "movie" -> MovieCache.cached = null
                "series" -> SeriesCache.cached = null
            }
        }
    }
}
