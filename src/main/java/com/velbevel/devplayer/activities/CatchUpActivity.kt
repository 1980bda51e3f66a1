/*
 * Builds a timeshift address from the panel base URL, a start time one hour back and the stream_id
 * extra, and plays it in a bare VideoView with standard controls.
 */
package com.velbevel.devplayer.activities

import android.net.Uri
import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import app.ui.PlayerUtils
import java.text.SimpleDateFormat
import java.util.Date

/** Plays the panel's archive (timeshift) of the last hour of the "stream_id" channel. */
class CatchUpActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val video = VideoView(this)
        setContentView(video)
        video.setMediaController(MediaController(this))
        // 3600000 ms is one hour, formatted in the device's time zone: at 20:30 local time the
        // start ends in :19-30.
        val start = SimpleDateFormat("yyyy-MM-dd:HH-mm").format(Date(System.currentTimeMillis() - 3600000))
        video.setVideoURI(Uri.parse(PlayerUtils.baseUrl("timeshift") + "60/$start/" + intent.getStringExtra("stream_id") + ".ts"))
        video.start()
    }
}
