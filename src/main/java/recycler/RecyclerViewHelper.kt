/*
 * Each call sets a new LinearLayoutManager, replacing any earlier one; reverse true lays the items
 * out from the end.
 */
package recycler

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

object RecyclerViewHelper {
    /** A linear list: orientation 0 horizontal, 1 vertical. */
    @JvmStatic
    fun setupLayout(orientation: Int, reverse: Boolean, recyclerView: RecyclerView) {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, orientation, reverse)
    }
}
