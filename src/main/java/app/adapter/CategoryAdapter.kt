package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.devplayer.models.CategoryModel
import com.xplay.p2plustv.R

/** A row of categories of [type] ("movie" or "series"); a click opens the category. */
class CategoryAdapter(
    val list: ArrayList<CategoryModel>,
    val type: String,
    val callback: Callback
) : RecyclerView.Adapter<CategoryAdapter.Holder>() {

    interface Callback {
        fun onMovieCategoryClick(categoryModel: CategoryModel)
        fun onSeriesCategoryClick(categoryModel: CategoryModel)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.dash_item_text, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val category = list[position]
        (holder.itemView as TextView).text = category.categoryName
        holder.itemView.setOnClickListener {
            if (type == "series") callback.onSeriesCategoryClick(category) else callback.onMovieCategoryClick(category)
        }
    }
}
