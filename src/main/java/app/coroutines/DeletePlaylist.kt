/*
 * Deletes the playlist with the given id through DeletePlaylistQuery on the io dispatcher and
 * suspends the caller until it is done.
 */
package app.coroutines

import app.repository.DeletePlaylistQuery
import com.velbevel.devplayer.viewmodels.StreamCatViewModel
import kotlinx.coroutines.withContext

suspend fun deletePlaylist(vm: StreamCatViewModel, id: String?) {
        // A null id goes to the query without any check.
        withContext(vm.repository.dispatchers.io) {
            DeletePlaylistQuery(vm.repository, id)()
        }
    }
