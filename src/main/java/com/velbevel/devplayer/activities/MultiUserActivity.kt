/*
 * Builds a profile from the name and URL fields on each press and hands it to validateM3u.
 * Progress goes through a SwitchingObserver with code 4, and a true saved value opens the import.
 */
package com.velbevel.devplayer.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.activity.viewModels
import app.inject.MultiUserActivityInjector
import app.inject.SelfInjectingActivity
import app.inject.SwitchingObserver
import app.ui.ThemeLocaleHelper
import com.velbevel.devplayer.models.MultiUserDBModel
import com.velbevel.devplayer.viewmodels.MultiUserViewModel
import com.xplay.p2plustv.R

/**
 * M3U login: a valid playlist URL becomes the active account and the import starts.
 */
class MultiUserActivity : SelfInjectingActivity() {

    val viewModel: MultiUserViewModel by viewModels()

    override fun injectInto(component: Any) = (component as MultiUserActivityInjector).inject(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeLocaleHelper.applyTheme(this)
        setContentView(R.layout.activity_multi_user)

        viewModel.validating.observe(this, SwitchingObserver(this, 4))
        // A false saved value is ignored, leaving the form open for another attempt.
        viewModel.saved.observe(this) { saved ->
            if (saved) {
                // The login screen below is cleared too.
                startActivity(Intent(this, ImportActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                finish()
            }
        }
        findViewById<Button>(R.id.btn_add_m3u).setOnClickListener {
            // A fresh model per press, so a failed validation leaves nothing from the earlier try.
            val model = MultiUserDBModel()
            model.name = findViewById<EditText>(R.id.et_name).text.toString().trim()
            model.url = findViewById<EditText>(R.id.et_m3u_url).text.toString().trim()
            viewModel.validateM3u(model, false)
        }
    }
}
