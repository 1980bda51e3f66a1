/*
 * Starts handleEpg as soon as the screen is created and shows its progress through a
 * SwitchingObserver with code 2. It moves on to the dashboard when isEpgLoaded emits.
 */
package com.velbevel.devplayer.activities

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import app.coroutines.handleEpg
import app.inject.ImportEpgActivityInjector
import app.inject.SelfInjectingActivity
import app.inject.SwitchingObserver
import app.ui.ThemeLocaleHelper
import com.velbevel.devplayer.viewmodels.ImportViewModel
import com.xplay.p2plustv.R
import kotlinx.coroutines.launch

/**
 * Loads and stores the external EPG, then opens the dashboard.
 */
class ImportEPGActivity : SelfInjectingActivity() {

    val viewModel: ImportViewModel by viewModels()

    override fun injectInto(component: Any) = (component as ImportEpgActivityInjector).inject(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeLocaleHelper.applyTheme(this)
        setContentView(R.layout.activity_import_epg)

        viewModel.isEpgLoading.observe(this, SwitchingObserver(this, 2))
        // Any value emitted, true or false, opens the dashboard and finishes this screen; the
        // value itself is not checked.
        viewModel.isEpgLoaded.observe(this) {
            startActivity(Intent(this, DashboardActivity::class.java))
            finish()
        }
        lifecycleScope.launch { handleEpg(viewModel) }
    }
}
