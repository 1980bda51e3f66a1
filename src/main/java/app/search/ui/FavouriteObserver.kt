/*
 * Observer that fills one of two home rows from each new stream list, with a new adapter each
 * time.
 */
package app.search.ui

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.adapter.RelatedMoviesAdapter
import com.velbevel.devplayer.models.StreamDataModel
import com.xplay.p2plustv.R

/** kind 0: favourite movies row; kind 1: recently added series row. */
class FavouriteObserver(private val fragment: HomeFragment, private val kind: Int) : Observer<ArrayList<StreamDataModel>> {
    override fun onChanged(value: ArrayList<StreamDataModel>) {
        // When the fragment is detached from its activity, the update is dropped before any field
        // is set.
        val activity = fragment.activity ?: return
        // Only kind 0 is the favourites row; any other kind updates the series row.
        if (kind == 0) {
            fragment.favouriteList = value
            fragment.view?.findViewById<RecyclerView>(R.id.recyclerViewMoviefav)?.adapter =
                RelatedMoviesAdapter(value, activity, "favourite", "-1", false, fragment.streamMenuHelper, fragment)
        } else {
            fragment.recentSeries = value
            // Only the series adapter is kept on the fragment; the favourites adapter is held by
            // its RecyclerView alone.
            fragment.seriesAdapter = RelatedMoviesAdapter(value, activity, "series", "-1", false, fragment.streamMenuHelper, fragment)
            fragment.view?.findViewById<RecyclerView>(R.id.recyclerViewRecentSeries)?.adapter = fragment.seriesAdapter
        }
    }
}
