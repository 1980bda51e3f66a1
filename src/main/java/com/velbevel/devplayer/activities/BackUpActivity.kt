/*
 * Drives backup, restore and clear-data from one screen. Each button reads the six section
 * checkboxes at the moment it is pressed and launches its work in the activity's lifecycle scope,
 * so the work is cancelled if the activity is destroyed. Backup runs through the view model, while
 * restore and clear run through top-level coroutine functions given the view model. backupDone
 * reports back through a SwitchingObserver with code 0.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import app.coroutines.clearAppData
import app.coroutines.restoreBackUp
import app.coroutines.backUp
import app.inject.BackUpActivityInjector
import app.inject.SelfInjectingActivity
import app.inject.SwitchingObserver
import app.ui.PlayerUtils
import app.ui.Storage
import app.ui.StoragePermissionChecker
import app.ui.ThemeLocaleHelper
import com.velbevel.devplayer.viewmodels.BackUpViewModel
import com.xplay.p2plustv.R
import helpers.ProgressDialogHelper
import kotlinx.coroutines.launch

/**
 * Backs up the checked sections to the user's backup file, restores them from it, or clears the
 * app data. A backup keeps the screen open; a successful restore closes it with RESULT_OK.
 */
class BackUpActivity : SelfInjectingActivity() {

    val viewModel: BackUpViewModel by viewModels()

    var keepOpen = false

    override fun injectInto(component: Any) = (component as BackUpActivityInjector).inject(this)

    /**
     * Looks the box up and reads it on every call, so the values passed are those on screen when a
     * button is pressed.
     */
    fun checked(id: Int) = findViewById<CheckBox>(id).isChecked

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeLocaleHelper.applyTheme(this)
        setContentView(R.layout.activity_back_up)
        // Asked for before any button is used, since restore reads a file whose path comes from
        // Storage.createPath.
        StoragePermissionChecker.requestStoragePermissions(this)

        viewModel.backupDone.observe(this, SwitchingObserver(this, 0))
        findViewById<Button>(R.id.btn_backup).setOnClickListener {
            keepOpen = true
            ProgressDialogHelper.show(this)
            lifecycleScope.launch {
                viewModel.backUp(checked(R.id.cb_favourite), checked(R.id.cb_playlist), checked(R.id.cb_recent),
                    checked(R.id.cb_external_player), checked(R.id.cb_parental), checked(R.id.cb_settings), null)
            }
        }
        findViewById<Button>(R.id.btn_restore).setOnClickListener {
            keepOpen = false
            ProgressDialogHelper.show(this)
            lifecycleScope.launch {
                // The file name embeds the current user's name: for user u1 it is backupu1.dev,
                // under the path Storage.createPath gives.
                restoreBackUp(null, viewModel, checked(R.id.cb_favourite), checked(R.id.cb_playlist), checked(R.id.cb_recent),
                    checked(R.id.cb_external_player), checked(R.id.cb_parental), checked(R.id.cb_settings),
                    Storage.createPath("backup${PlayerUtils.currentUserName()}.dev"))
            }
        }
        findViewById<Button>(R.id.btn_clear).setOnClickListener {
            // Clearing shows no progress dialog and leaves keepOpen as it was.
            lifecycleScope.launch { clearAppData(viewModel) }
        }
    }
}
