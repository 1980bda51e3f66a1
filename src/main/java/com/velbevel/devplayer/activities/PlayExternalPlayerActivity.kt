package com.velbevel.devplayer.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.xplay.p2plustv.R

/** Hands "url" to the external player "package_name" and closes. */
class PlayExternalPlayerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // setPackage limits the intent to that one app, so a missing app throws here instead
            // of showing a chooser.
            startActivity(Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse(intent.getStringExtra("url")), "video/*")
                .setPackage(intent.getStringExtra("package_name")))
        } catch (e: Exception) {
            Toast.makeText(this, getString(R.string.player_not_found, intent.getStringExtra("app_name")), Toast.LENGTH_LONG).show()
        }
        finish()
    }
}
