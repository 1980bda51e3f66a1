package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.devplayer.models.CategoryModel
import com.xplay.p2plustv.R

/** The user's playlists; a click picks one. */
class PlaylistAdapter(
    val context: Context,
    val list: ArrayList<CategoryModel>,
    val listener: OnCategoryClickListener
) : RecyclerView.Adapter<PlaylistAdapter.Holder>() {

    interface OnCategoryClickListener {
        fun onCategoryClicked(categoryModel: CategoryModel)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.dash_item_text, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val category = list[position]
        (holder.itemView as TextView).text = category.categoryName
        holder.itemView.setOnClickListener { listener.onCategoryClicked(category) }
    }
}
