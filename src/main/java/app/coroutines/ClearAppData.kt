/*
 * Runs backupRepository.clearAppData and suspends the caller until it returns; any exception from
 * it reaches the caller.
 */
package app.coroutines

import com.velbevel.devplayer.viewmodels.BackUpViewModel
import kotlinx.coroutines.withContext

suspend fun clearAppData(
    viewModel: BackUpViewModel,
) {
    // The clear runs on the repository's io dispatcher, not on the caller's context.
    withContext(viewModel.backupRepository.dispatchers.io) {
        viewModel.backupRepository.clearAppData()
    }
}
