/*
 * Adds one stream to the favourite list through insertStreams with checkExists true, returning its
 * result.
 */
package app.repository

import com.velbevel.devplayer.models.StreamDataModel

class AddFavouriteQuery(private val model: StreamDataModel, private val repository: AppRepository) {
    operator fun invoke(): Boolean = repository.streamDatabase.insertStreams(arrayListOf(model), "favourite", true)
}
