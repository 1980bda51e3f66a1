/*
 * Collects credentials and starts a login, either against one typed URL or through dnsListLoader,
 * with the view model's loading flag driving the progress dialog. A login success opens the
 * import. In refresh mode success is ignored, and the screen closes as soon as loading turns
 * false.
 */
package com.velbevel.devplayer.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import app.coroutines.accountInfoRefresher
import app.coroutines.dnsListLoader
import app.inject.LogActivityInjector
import app.inject.SelfInjectingActivity
import app.ui.ThemeLocaleHelper
import com.velbevel.devplayer.viewmodels.LogViewModel
import com.xplay.p2plustv.R
import helpers.ProgressDialogHelper
import kotlinx.coroutines.launch

/**
 * Login screen. A typed server URL is tried alone; with the field empty the DNS list from the
 * app-update service is tried entry by entry. Started with "refresh_account" it only refreshes the
 * stored account and closes.
 */
class LogActivity : SelfInjectingActivity() {

    val viewModel: LogViewModel by viewModels()

    override fun injectInto(component: Any) = (component as LogActivityInjector).inject(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeLocaleHelper.applyTheme(this)
        setContentView(R.layout.activity_log)
        val refresh = intent.getBooleanExtra("refresh_account", false)

        viewModel.loading.observe(this) { busy ->
            if (busy) ProgressDialogHelper.show(this) else ProgressDialogHelper.hide()
            // In refresh mode the first false value closes the screen, whatever the refresh's
            // outcome.
            if (!busy && refresh) finish()
        }
        // A single-user login posts its isMulti flag (false), so any value means success.
        viewModel.loginSuccess.observe(this) {
            if (!refresh) {
                startActivity(Intent(this, ImportActivity::class.java))
                finish()
            }
        }
        if (refresh) {
            lifecycleScope.launch { accountInfoRefresher(viewModel) }
        }

        findViewById<Button>(R.id.btn_login).setOnClickListener {
            val url = findViewById<EditText>(R.id.et_url).text.toString().trim()
            viewModel.loginModel.username = findViewById<EditText>(R.id.et_username).text.toString().trim()
            viewModel.loginModel.password = findViewById<EditText>(R.id.et_password).text.toString().trim()
            // Resetting the index first makes each press start from the first server in the list.
            viewModel.serverIndex = 0
            // Set here so the dialog appears before either path begins its network work.
            viewModel.loading.value = true
            if (url.isNotEmpty()) {
                // A typed URL replaces the server list with that single entry, so no DNS fallback
                // is tried.
                viewModel.serverUrls = listOf(url)
                viewModel.login(false)
            } else {
                // With the field empty the server list is loaded first; the false passed matches
                // the one given to login above.
                lifecycleScope.launch { dnsListLoader(viewModel, false) }
            }
        }
        findViewById<Button>(R.id.btn_m3u).setOnClickListener {
            startActivity(Intent(this, MultiUserActivity::class.java))
        }
    }
}
