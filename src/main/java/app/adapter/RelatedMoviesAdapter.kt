package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callback.OnDismissCallback
import app.playlist.StreamMenuHelper
import app.search.ui.StreamListFragment
import com.velbevel.devplayer.models.StreamDataModel
import com.xplay.p2plustv.R

/**
 * A row of streams. A click opens the stream (through [callback] when given), a long click opens
 * the stream menu in mode [type].
 */
class RelatedMoviesAdapter(
    val list: ArrayList<StreamDataModel>,
    val activity: Activity,
    val type: String,
    val categoryId: String?,
    val flag: Boolean,
    val popUpHelper: StreamMenuHelper,
    val callback: Callback? = null
) : RecyclerView.Adapter<RelatedMoviesAdapter.Holder>() {

    interface Callback {
        fun onMoviesRefresh()
        fun onStreamClick(model: StreamDataModel?)
        fun onRecentWatchChanged(changedStreamType: String?)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.dash_item_row, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val model = list[position]
        (holder.itemView as TextView).text = model.name
        holder.itemView.setOnClickListener {
            if (callback != null) callback.onStreamClick(model) else StreamListFragment.open(activity, model)
        }
        holder.itemView.setOnLongClickListener { view ->
            popUpHelper.showStreamMenu(activity, view, model, type, object : OnDismissCallback {
                override fun onChanged(value: Boolean) = notifyDataSetChanged()
                override fun onDismiss() {
                    callback?.onMoviesRefresh()
                }
                override fun onRemoved() {
                    callback?.onRecentWatchChanged(type)
                }
            })
            true
        }
    }
}
