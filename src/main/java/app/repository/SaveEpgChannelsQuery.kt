/*
 * filterIsInstance drops every element that is not an EpgListing before replaceAll runs.
 */
package app.repository

import com.velbevel.devplayer.models.EpgListing

/** Replaces the stored guide with [list]. */
class SaveEpgChannelsQuery(private val repository: AppRepository, private val list: ArrayList<*>) {
    operator fun invoke() = repository.epgDatabase.replaceAll(list.filterIsInstance<EpgListing>())
}
