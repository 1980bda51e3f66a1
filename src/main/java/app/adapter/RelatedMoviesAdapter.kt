/*
 * Shows a row of streams by name. A tap goes to callback.onStreamClick, or to
 * StreamListFragment.open when no callback was given. A long tap opens the StreamMenuHelper menu
 * and turns its OnDismissCallback events into Callback calls, so the host can refresh its
 * favourites, recents or whole list.
 */
package app.adapter

import android.app.Activity
import android.view.ViewGroup
import adapters.TextHolder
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
    val streamMenuHelper: StreamMenuHelper,
    val callback: Callback? = null
) : RecyclerView.Adapter<TextHolder>() {

    interface Callback {
        fun onMoviesRefresh()
        fun onStreamClick(model: StreamDataModel?)
        fun onRecentWatchChanged(changedStreamType: String?)
        fun onFavouriteChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TextHolder(parent, R.layout.dash_item_row)

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: TextHolder, position: Int) {
        val model = list[position]
        holder.text.text = model.name
        holder.itemView.setOnClickListener {
            if (callback != null) callback.onStreamClick(model) else StreamListFragment.open(activity, model)
        }
        holder.itemView.setOnLongClickListener { view ->
            streamMenuHelper.showStreamMenu(activity, view, model, type, object : OnDismissCallback {
                override fun onChanged(value: Boolean) {
                    notifyDataSetChanged()
                    callback?.onFavouriteChanged()
                }
                override fun onDismiss() {
                    callback?.onMoviesRefresh()
                }
                override fun onRemoved() {
                    callback?.onRecentWatchChanged(type)
                }
            })
            // Returning true consumes the long press, so no ordinary click follows it.
            true
        }
    }
}
