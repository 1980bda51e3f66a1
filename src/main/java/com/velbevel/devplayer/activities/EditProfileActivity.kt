/*
 * Looks up the stored profile for the userId preference off the main thread and shows its name. On
 * save it writes the trimmed name back through updateUserProfile, then closes.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import app.coroutines.updateUserProfile
import app.inject.InjectableActivity
import app.prefs.AppPrefs
import app.repository.LogRepositoryImp
import app.repository.findMultiUser
import app.ui.ThemeLocaleHelper
import com.velbevel.devplayer.viewmodels.EditProfileViewModel
import com.xplay.p2plustv.R
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Renames the current user's stored profile.
 */
class EditProfileActivity : InjectableActivity() {

    val viewModel: EditProfileViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeLocaleHelper.applyTheme(this)
        setContentView(R.layout.activity_edit_profile)
        val nameField = findViewById<EditText>(R.id.et_name)

        lifecycleScope.launch {
            // The cast reaches the dispatchers and findMultiUser of LogRepositoryImp; it throws
            // ClassCastException if the view model holds another repository type.
            val repository = viewModel.repository as LogRepositoryImp
            // Falls back to -1 both when the key is absent and when the store is not open.
            val userId = AppPrefs.prefs?.getString("userId", "-1") ?: "-1"
            // With no matching profile the coroutine ends here, so the save button never gets a
            // listener.
            val user = withContext(repository.dispatchers.io) { repository.findMultiUser(userId) } ?: return@launch
            nameField.setText(user.name)
            findViewById<Button>(R.id.btn_save).setOnClickListener {
                user.name = nameField.text.toString().trim()
                lifecycleScope.launch {
                    // finish runs after the update returns, within the same coroutine.
                    updateUserProfile(viewModel, user)
                    finish()
                }
            }
        }
    }
}
