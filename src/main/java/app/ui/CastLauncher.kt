/*
 * Builds cast MediaInfo from a stream model and loads it on the session's remote media client.
 */
package app.ui

import android.content.Context
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastSession
import com.velbevel.devplayer.models.StreamDataModel

/** Sends the stream to the connected cast device. */
object CastLauncher {
    fun play(context: Context, session: CastSession?, model: StreamDataModel) {
        val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)
        metadata.putString(MediaMetadata.KEY_TITLE, model.name ?: "")
        // Uses the same URL rule as local playback. Live streams are marked as a live stream type
        // and everything else as buffered.
        val info = MediaInfo.Builder(PlayerUtils.streamUrl(model))
            .setStreamType(if (model.streamType == "live") MediaInfo.STREAM_TYPE_LIVE else MediaInfo.STREAM_TYPE_BUFFERED)
            .setContentType("video/*")
            .setMetadata(metadata)
            .build()
        // With no session or no remote client, nothing is loaded and no error is reported.
        session?.remoteMediaClient?.load(info)
    }
}
