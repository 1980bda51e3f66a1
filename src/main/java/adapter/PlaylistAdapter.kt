/*
 * Binds CategoryModel rows into a RecyclerView, each shown by its name in a dash_item_text
 * TextHolder. A row click hands its category to the OnCategoryClickListener given at construction,
 * so the adapter keeps no selection state of its own.
 */
package adapter

import android.content.Context
import android.view.ViewGroup
import adapters.TextHolder
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.devplayer.models.CategoryModel
import com.xplay.p2plustv.R

/** The user's playlists; a click picks one. */
class PlaylistAdapter(
    val context: Context,
    val list: ArrayList<CategoryModel>,
    val listener: OnCategoryClickListener
) : RecyclerView.Adapter<TextHolder>() {

    /**
     * Implemented by the host screen, which receives the bound CategoryModel itself rather than a
     * position.
     */
    interface OnCategoryClickListener {
        fun onCategoryClicked(categoryModel: CategoryModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TextHolder(parent, R.layout.dash_item_text)

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: TextHolder, position: Int) {
        val category = list[position]
        holder.text.text = category.categoryName
        holder.itemView.setOnClickListener { listener.onCategoryClicked(category) }
    }
}
