/*
 * Base of the player screens: a full-screen window kept awake, one VideoView, the stream model
 * from the "model" extra, and play to start a URL at a position. Subclasses must call
 * super.onCreate first, since videoView and streamModel are set there.
 */
package com.velbevel.devplayer.player

import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import android.widget.VideoView
import androidx.activity.viewModels
import app.inject.SelfInjectingActivity
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.viewmodels.PlayerViewModel
import com.xplay.p2plustv.R

/** Base of the player screens: one VideoView and the graph's PlayerViewModel (nothing injected). */
open class VideoActivity : SelfInjectingActivity() {
    /**
     * Created on first use, scoped to this activity and kept across configuration changes.
     */
    val viewModel by viewModels<PlayerViewModel>()
    var streamModel: StreamDataModel? = null
    lateinit var videoView: VideoView

    override fun injectInto(component: Any) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_player)
        videoView = findViewById(R.id.videoView)
        streamModel = intent.getParcelableExtra("model")
    }

    fun play(url: String, position: Long) {
        videoView.setVideoURI(Uri.parse(url))
        videoView.seekTo(position.toInt())
        videoView.start()
    }
}
