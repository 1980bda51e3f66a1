/*
 * Shows movie or series categories by name and sends a row click to one of two Callback methods,
 * chosen by the type string given at construction.
 */
package app.adapter

import android.view.ViewGroup
import adapters.TextHolder
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.devplayer.models.CategoryModel
import com.xplay.p2plustv.R

/** A row of categories of [type] ("movie" or "series"); a click opens the category. */
class CategoryAdapter(
    val list: ArrayList<CategoryModel>,
    val type: String,
    val callback: Callback
) : RecyclerView.Adapter<TextHolder>() {

    interface Callback {
        fun onMovieCategoryClick(categoryModel: CategoryModel)
        fun onSeriesCategoryClick(categoryModel: CategoryModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TextHolder(parent, R.layout.dash_item_text)

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: TextHolder, position: Int) {
        val category = list[position]
        holder.text.text = category.categoryName
        holder.itemView.setOnClickListener {
            // Only the exact string "series" reaches the series handler; any other type, "movie"
            // or not, goes to the movie handler.
            if (type == "series") callback.onSeriesCategoryClick(category) else callback.onMovieCategoryClick(category)
        }
    }
}
