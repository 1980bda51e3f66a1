/*
 * Adds a second observer of the stream list to the live player.
 */
package com.velbevel.devplayer.player

import android.os.Bundle
import android.os.Handler

/** Live player whose channel picker also offers the favourite channels. */
class StreamLivePlayerActivity : LivePlayerActivity() {
    var favouriteSelected = false
    var handler: Handler? = null
    var playRunnable: Runnable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This observer is registered after the base one, so streamList is first set whole. While
        // favouriteSelected is true, the list is cut to live entries, the flag is cleared and the
        // picker opens once.
        viewModel.streams.observe(this) {
            if (favouriteSelected) {
                favouriteSelected = false
                streamList = ArrayList(it.filter { model -> model.streamType == "live" })
                showChannels()
            }
        }
    }

    /** Loads the favourites; the picker reopens on the live ones when they arrive. */
    fun onFavouriteSelected() {
        viewModel.getStream("favourite", null, liveFormat())
    }
}
