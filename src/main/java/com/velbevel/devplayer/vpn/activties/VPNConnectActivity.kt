/*
 * An activity that declares nothing beyond AppCompatActivity and sets no layout.
 */
package com.velbevel.devplayer.vpn.activties

import androidx.appcompat.app.AppCompatActivity

class VPNConnectActivity : AppCompatActivity()
