/*
 * Writes an edited profile by running UpdateUserProfileQuery against the edit screen's repository
 * on that repository's IO dispatcher.
 */
package app.coroutines

import app.repository.LogRepositoryImp
import app.repository.UpdateUserProfileQuery
import com.velbevel.devplayer.models.MultiUserDBModel
import com.velbevel.devplayer.viewmodels.EditProfileViewModel
import kotlinx.coroutines.withContext

suspend fun updateUserProfile(vm: EditProfileViewModel, user: MultiUserDBModel) {
        // This cast throws ClassCastException before any query runs if the repository is another
        // type.
        val repository = vm.repository as LogRepositoryImp
        // The caller suspends here until the query finishes on the IO dispatcher.
        withContext(repository.dispatchers.io) {
            UpdateUserProfileQuery(repository, user)()
        }
    }
