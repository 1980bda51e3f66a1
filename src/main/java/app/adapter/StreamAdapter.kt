/*
 * Holds the streams of a list screen, which updateList replaces whole, and binds each one as a
 * text row. Its click and optional long click go to the lambdas given at construction.
 */
package app.adapter

import android.view.View
import android.view.ViewGroup
import adapters.TextHolder
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.devplayer.models.StreamDataModel
import com.xplay.p2plustv.R

/** The streams of a list screen; live channels show their number. A long click calls [onLongClick]. */
class StreamAdapter(
    val onClick: (StreamDataModel) -> Unit,
    val onLongClick: ((View, StreamDataModel) -> Unit)? = null
) : RecyclerView.Adapter<TextHolder>() {

    var list = ArrayList<StreamDataModel>()

    fun updateList(newList: ArrayList<*>?) {
        // Items that are not StreamDataModel are dropped and null gives an empty list, so a list
        // of three streams and one string shows three rows.
        list = ArrayList(newList.orEmpty().filterIsInstance<StreamDataModel>())
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TextHolder(parent, R.layout.dash_item_text)

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: TextHolder, position: Int) {
        val model = list[position]
        holder.text.text = if (model.streamType == "live") "${model.num}  ${model.name}" else model.name
        holder.itemView.setOnClickListener { onClick(model) }
        onLongClick?.let { f -> holder.itemView.setOnLongClickListener { f(it, model); true } }
    }
}
