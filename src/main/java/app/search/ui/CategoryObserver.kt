/*
 * Observer that, on each new category list, stores the list on the fragment, builds a fresh
 * CategoryAdapter and attaches it to a horizontal row.
 */
package app.search.ui

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.CategoryAdapter
import com.velbevel.devplayer.models.CategoryModel
import com.xplay.p2plustv.R

/** kind 0: movie categories row; kind 1: series categories row. */
class CategoryObserver(private val fragment: HomeFragment, private val kind: Int) : Observer<ArrayList<CategoryModel>> {
    override fun onChanged(value: ArrayList<CategoryModel>) {
        fragment.categories = value
        fragment.categoryAdapter = CategoryAdapter(value, if (kind == 0) "movie" else "series", fragment)
        // kind 0 selects the movie row and type; any other kind, e.g. 1, selects "series" and
        // recyclerViewSeriesCategory.
        val id = if (kind == 0) R.id.recyclerViewMovieCategory else R.id.recyclerViewSeriesCategory
        // Without a view, the list and adapter are still stored on the fragment, but no row is
        // updated.
        fragment.view?.findViewById<RecyclerView>(id)?.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = fragment.categoryAdapter
        }
    }
}
