/*
 * Runs DropAllTablesAction for the import view model on the io dispatcher; errors reach the
 * caller.
 */
package app.coroutines

import app.repository.DropAllTablesAction
import com.velbevel.devplayer.viewmodels.ImportViewModel
import kotlinx.coroutines.withContext

suspend fun dropAllTable(vm: ImportViewModel) {
        // The caller suspends until the drop finishes on the IO dispatcher.
        withContext(vm.repository.dispatchers.io) {
            DropAllTablesAction(vm.repository)()
        }
    }
