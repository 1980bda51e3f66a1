/*
 * Loads the trailer in a full-screen WebView with JavaScript on, which YouTube's embedded player
 * needs.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

/** Shows the "youtube_trailer" (a YouTube link or video id) in YouTube's embedded player. */
class YouTubePlayerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val trailer = intent.getStringExtra("youtube_trailer") ?: ""
        val web = WebView(this)
        web.settings.javaScriptEnabled = true
        setContentView(web)
        // Anything starting with http, https included, is loaded as given; otherwise the value is
        // appended to YouTube's embed path as a video id, and a missing extra leaves that id
        // empty.
        web.loadUrl(if (trailer.startsWith("http")) trailer else "https://www.youtube.com/embed/$trailer")
    }
}
