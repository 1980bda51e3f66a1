/*
 * Loads the program guide for the channel being played, from either the imported guide table or
 * the panel's short EPG, and publishes it on PlayerViewModel. showPrograms finds the program
 * airing now by comparing Unix-second timestamps. It then pushes that program's name and time
 * range, and those of the next entry, to programListener.
 */
package app.coroutines

import android.util.Base64
import app.network.ApiResult
import app.prefs.AppConfig
import app.prefs.AppPrefs
import com.velbevel.devplayer.models.EpgListing
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.viewmodels.PlayerViewModel
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.withContext

/** Programs from the imported XMLTV guide (table_epg) for the channel's epg id. */
suspend fun loadExternalProgramInfo(vm: PlayerViewModel, model: StreamDataModel, defaultType: Int) {
    val programs = withContext(vm.repository.dispatchers.io) {
        vm.repository.epgDatabase.getPrograms(model.epgChannelId ?: "")
    }
    showPrograms(vm, programs)
}

/** Programs from the panel's get_short_epg; titles come base64-encoded. */
suspend fun loadInternalProgramInfo(model: StreamDataModel, vm: PlayerViewModel) {
    val url = AppConfig.prefs?.getString("url", "") ?: ""
    val result = vm.apiRepository.fetchShortEpg(url, model.streamId ?: "")
    // A failed request returns without a word, leaving the earlier listings in place.
    if (result !is ApiResult.Success) return
    result.data.forEach { it.title = String(Base64.decode(it.title ?: "", Base64.DEFAULT)) }
    showPrograms(vm, result.data)
}

/** Playing from the start: the stream's saved position goes back to 0. */
suspend fun resetRecentWatchTime(vm: PlayerViewModel, streamId: String?, categoryType: String) {
    vm.repository.updateRecentWatchTime(streamId, 0L)
}

/** Shows the program running now and the one after it; with none running the placeholders stay. */
private fun showPrograms(vm: PlayerViewModel, programs: ArrayList<EpgListing>) {
    vm.epgListings.value = programs
    // Timestamps are in Unix seconds, hence the division by 1000. A program from 1000 to 2000 is
    // current at now = 1500 but not at 2000, because stop is exclusive.
    val now = System.currentTimeMillis() / 1000
    fun start(e: EpgListing) = e.startTimestamp?.toLongOrNull() ?: 0L
    // An unparsable stop becomes 0, which is never after now, so that program can never be
    // current.
    fun stop(e: EpgListing) = e.stopTimestamp?.toLongOrNull() ?: 0L
    val index = programs.indexOfFirst { start(it) <= now && now < stop(it) }
    if (index < 0) return
    val format = SimpleDateFormat(AppPrefs.timeFormat)
    fun time(e: EpgListing) = format.format(Date(start(e) * 1000)) + " - " + format.format(Date(stop(e) * 1000))
    vm.programListener.setProgramIndex(index)
    vm.programListener.setCurrentProgramName(programs[index].title ?: "")
    vm.programListener.setCurrentProgramTime(time(programs[index]))
    // The next program is the following list entry, so on the last entry the next fields keep
    // their earlier values.
    programs.getOrNull(index + 1)?.let {
        vm.programListener.setNextProgramName(it.title ?: "")
        vm.programListener.setNextProgramTime(time(it))
    }
}
