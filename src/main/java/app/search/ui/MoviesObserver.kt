/*
 * One observer class serves two home rows, selected by kind at construction. Each change replaces
 * that row's adapter on HomeFragment with a fresh RelatedMoviesAdapter.
 */
package app.search.ui

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.adapter.RelatedMoviesAdapter
import com.velbevel.devplayer.models.StreamDataModel
import com.xplay.p2plustv.R

/** kind 0: recently added movies (row and banner); kind 1: continue-watching series. */
class MoviesObserver(private val fragment: HomeFragment, private val kind: Int) : Observer<ArrayList<StreamDataModel>> {
    override fun onChanged(value: ArrayList<StreamDataModel>) {
        val activity = fragment.activity ?: return
        // Any kind other than 0 takes the series branch, not only 1.
        if (kind == 0) {
            fragment.recentMovies = value
            fragment.movieAdapter = RelatedMoviesAdapter(value, activity, "movie", "-1", false, fragment.streamMenuHelper, fragment)
            fragment.view?.findViewById<RecyclerView>(R.id.recyclerViewRecentMovie)?.adapter = fragment.movieAdapter
            // Only the movies branch keeps its list on the fragment and feeds the banner slider;
            // the series branch stores only its adapter.
            fragment.showSlider(value)
        } else {
            fragment.recentWatchSeriesAdapter =
                RelatedMoviesAdapter(value, activity, "recent_watch_series", "-4", false, fragment.streamMenuHelper, fragment)
            fragment.view?.findViewById<RecyclerView>(R.id.recyclerViewRecentWatchSeries)?.adapter = fragment.recentWatchSeriesAdapter
        }
    }
}
