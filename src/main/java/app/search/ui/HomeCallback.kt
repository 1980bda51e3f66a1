/*
 * Observes the recently watched movies list. On each change it stores the list on HomeFragment and
 * builds a new RelatedMoviesAdapter for that row, sharing the fragment's stream menu helper.
 */
package app.search.ui

import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.adapter.RelatedMoviesAdapter
import com.velbevel.devplayer.models.StreamDataModel
import com.xplay.p2plustv.R

/** Fills the continue-watching movies row; the scroll part has nothing to do. */
class HomeCallback(private val fragment: HomeFragment) : NestedScrollView.OnScrollChangeListener,
    Observer<ArrayList<StreamDataModel>> {

    override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {}

    override fun onChanged(value: ArrayList<StreamDataModel>) {
        // A fragment that is detached from its activity has no context for the adapter, so the
        // update is dropped.
        val activity = fragment.activity ?: return
        fragment.recentWatchMovies = value
        fragment.recentWatchMovieAdapter =
            RelatedMoviesAdapter(value, activity, "recent_watch_movie", "-4", false, fragment.streamMenuHelper, fragment)
        // If the fragment has no view, the list and adapter are still kept on the fragment but
        // nothing is shown.
        fragment.view?.findViewById<RecyclerView>(R.id.recyclerViewRecentWatchMovie)?.adapter = fragment.recentWatchMovieAdapter
    }
}
