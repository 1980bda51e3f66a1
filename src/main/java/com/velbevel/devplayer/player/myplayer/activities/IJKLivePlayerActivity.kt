package com.velbevel.devplayer.player.myplayer.activities

import com.velbevel.devplayer.player.LivePlayerActivity

/** Live player used when the hardware decoder is turned off in the settings. */
class IJKLivePlayerActivity : LivePlayerActivity()
