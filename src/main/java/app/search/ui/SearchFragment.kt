/*
 * Gathers every movie, series and live stream into one list, then filters it by a query and pushes
 * the result into the inherited streams LiveData for the base class to show. Two text watchers and
 * two click handlers, each given this fragment, drive the search, and a pending Runnable on
 * handler is removed when the view goes.
 */
package app.search.ui

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import app.repository.FilterList
import com.velbevel.devplayer.models.StreamDataModel
import com.xplay.p2plustv.R
import kotlinx.coroutines.launch

/** Searches movies, series and live channels by name or number. */
class SearchFragment : StreamListFragment() {

    class Binding(val root: View)

    lateinit var binding: Binding
    var searchBarOpen = false
    var pendingSearch: Runnable? = null
    var handler: Handler? = null
    var searchItems = ArrayList<StreamDataModel>()
    override val layoutId = R.layout.fragment_search

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // binding is assigned before the base class sets up the list and starts the first load.
        binding = Binding(view)
        super.onViewCreated(view, savedInstanceState)
        val toggle = SearchToggleClick(this)
        val button = SearchButtonClick(this)
        view.findViewById<View>(R.id.ivSearch).setOnClickListener { toggle(it) }
        view.findViewById<View>(R.id.btn_search).setOnClickListener { button(it) }
        // Both watchers sit on the same field, so every edit reaches each of them in the order
        // they were added.
        view.findViewById<EditText>(R.id.et_searchText).apply {
            addTextChangedListener(SearchTextWatcher(this@SearchFragment))
            addTextChangedListener(DelayedSearchTextWatcher(this@SearchFragment))
        }
    }

    /**
     * Ignores the saved category and the type argument and fetches all three sections with "-1".
     * searchItems is replaced rather than appended to, so a reload never duplicates entries.
     */
    override suspend fun loadStreams(): ArrayList<StreamDataModel> {
        searchItems = ArrayList()
        for (t in listOf("movie", "series", "live")) searchItems.addAll(viewModel.repository.getStreams(t, "-1", null))
        return searchItems
    }

    /**
     * Always filters the full searchItems, not the list on screen, so shortening the query widens
     * the results again.
     */
    fun applySearch(query: String) {
        viewLifecycleOwner.lifecycleScope.launch { streams.value = FilterList(searchItems, query)() }
    }

    override fun onDestroyView() {
        // Removes a search that is still waiting so it does not run after the view is gone.
        pendingSearch?.let { handler?.removeCallbacks(it) }
        super.onDestroyView()
    }
}
