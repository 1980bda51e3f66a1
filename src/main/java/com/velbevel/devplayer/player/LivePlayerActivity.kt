/*
 * Live channel screen on top of VideoActivity. onCreate follows the view model's four EPG values
 * and its stream list, requests the category's live streams in the stored format and plays the
 * intent's channel. A click or OK/Enter opens the picker over the list last received.
 */
package com.velbevel.devplayer.player

import android.os.Bundle
import android.view.KeyEvent
import android.widget.TextView
import app.coroutines.saveRecentForLive
import app.coroutines.releasePlayerForLive
import app.prefs.AppPrefs
import app.search.ui.LivePlayerSelectionDialog
import app.ui.PlayerUtils
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.xplay.p2plustv.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Live player: plays a channel, shows EPG now/next, and opens the channel list of its category
 * on a click or the OK key.
 */
open class LivePlayerActivity : VideoActivity() {
    var categoryModel: CategoryModel? = null
    /**
     * Replaced by each streams emission and empty before the first, so a picker opened early shows
     * no channels.
     */
    var streamList = ArrayList<StreamDataModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A change to any one of the four values redraws both lines, because showEpg reads all
        // four.
        for (data in listOf(viewModel.currentProgramName, viewModel.currentProgramTime,
            viewModel.nextProgramName, viewModel.nextProgramTime)) data.observe(this) { showEpg() }
        viewModel.streams.observe(this) { streamList = it }
        viewModel.getStream("live", intent.getStringExtra("category_id"), liveFormat())
        videoView.setOnClickListener { showChannels() }
        streamModel?.streamId?.let { playStream(it) }
    }

    fun liveFormat(): String? = AppPrefs.prefs?.getString("live_format", "")

    fun showEpg() {
        // A time "20:00" and name "News" give "20:00 News"; with both null the line is a single
        // space.
        findViewById<TextView>(R.id.tv_current_program)?.text =
            "${viewModel.currentProgramTime.value ?: ""} ${viewModel.currentProgramName.value ?: ""}"
        findViewById<TextView>(R.id.tv_next_program)?.text =
            "${viewModel.nextProgramTime.value ?: ""} ${viewModel.nextProgramName.value ?: ""}"
    }

    fun showChannels() = LivePlayerSelectionDialog(this, streamList, categoryModel).show()

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            showChannels()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /** The channel being left is kept among the recently watched, then stopped. */
    fun prepareStreamChange() {
        // saveRecent reads streamModel, so this must run before playStream swaps in the next
        // channel.
        saveRecent()
        videoView.stopPlayback()
    }

    fun playStream(streamId: String) {
        // An id missing from streamList keeps the current model, so the current channel restarts.
        streamModel = streamList.find { it.streamId == streamId } ?: streamModel
        streamModel?.let {
            play(PlayerUtils.streamUrl(it), 0)
            viewModel.loadProgramInfo(it, 0, true)
        }
    }

    fun saveRecent() {
        // The local copy fixes which channel is saved, even if streamModel changes before the
        // coroutine runs.
        val model = streamModel
        GlobalScope.launch { saveRecentForLive(viewModel, model) }
    }

    override fun onPause() {
        super.onPause()
        if (isFinishing) GlobalScope.launch { viewModel.releasePlayerForLive(streamModel) }
    }
}
