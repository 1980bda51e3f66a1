/*
 * Returns a new list of the streams whose name contains the query, ignoring case under
 * Locale.ROOT, or whose num text contains it. The input list is not changed.
 */
package app.repository

import com.velbevel.devplayer.models.StreamDataModel
import java.util.Locale

internal class FilterList(
    private val streams: ArrayList<StreamDataModel>,
    private val query: String
) {
    suspend operator fun invoke(): ArrayList<StreamDataModel> {
        val filteredList: ArrayList<StreamDataModel> = ArrayList<StreamDataModel>()
        // An empty query matches every stream, because every string contains the empty string.
        for (i in 0 until streams.size) {
            if (streams[i].name?.lowercase(Locale.ROOT)
                    ?.contains(query.lowercase(Locale.ROOT)) == true
                || streams[i].name?.contains(query) == true
                || streams[i].num.toString().contains(query)
            ) {
                filteredList.add(streams[i])
            }
        }
        return filteredList
    }
}
