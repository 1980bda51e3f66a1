/*
 * Shows the external player apps as simple_list_item_1 text rows labelled by appName and reports a
 * tapped entry to the OnPlayerClick listener. The click listener sits on the TextView, which
 * TextHolder makes the whole row view.
 */
package adapters

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.devplayer.models.ExternalPlayerModelClass

class ExternalPlayerAdapter(
    val context: Context,
    val list: ArrayList<ExternalPlayerModelClass>,
    val listener: OnPlayerClick
) : RecyclerView.Adapter<TextHolder>() {
    interface OnPlayerClick {
        fun onPlayerClick(model: ExternalPlayerModelClass)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TextHolder(parent)

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: TextHolder, position: Int) {
        holder.text.text = list[position].appName
        holder.text.setOnClickListener { listener.onPlayerClick(list[position]) }
    }
}
