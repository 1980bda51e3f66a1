/*
 * Imports the EPG guide. It raises the loading flag, fetches the channels on the io dispatcher,
 * saves them when any came back, then records epg_api_status in AppPrefs and switches the loading
 * and loaded flags.
 */
package app.coroutines

import app.prefs.AppPrefs
import app.repository.LoadEpgQuery
import app.repository.SaveEpgChannelsQuery
import com.velbevel.devplayer.viewmodels.ImportViewModel
import kotlinx.coroutines.withContext

suspend fun handleEpg(vm: ImportViewModel) {
        vm.isEpgLoading.value = true
        // load epg channels
        val epgChannels = withContext(vm.repository.dispatchers.io) {
            LoadEpgQuery()()
        }

        // An empty list skips saving, but EPG is still marked loaded below.
        if (epgChannels.isNotEmpty()){
            // save epg channels
            withContext(vm.repository.dispatchers.io) {
                SaveEpgChannelsQuery(vm.repository, epgChannels)()
            }
        }

        // If editor is null, the flag is not stored, yet isEpgLoaded is still set.
        AppPrefs.editor?.putBoolean("epg_api_status", true)
        AppPrefs.editor?.apply()
        // Loading is cleared before loaded is set, so an observer never sees both flags true at
        // once.
        vm.isEpgLoading.value = false
        vm.isEpgLoaded.value = true
    }
