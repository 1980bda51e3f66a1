/*
 * Holds the shared one-TextView row holder and the season picker adapter that uses it. Each season
 * number becomes a text row. The row equal to selected takes PlayerUtils.getSectionColor and the
 * others are white. A tap reports the season to the listener and then runs dismissDialog to close
 * the picker.
 */
package adapters

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.PlayerUtils
import com.xplay.p2plustv.R
import ui.DismissDialog

/** A row whose view is one TextView, inflated from [layout]. */
class TextHolder(parent: ViewGroup, layout: Int = android.R.layout.simple_list_item_1) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(layout, parent, false)
) {
    /**
     * The cast throws ClassCastException while the holder is created if the layout's root is not a
     * TextView, so every layout passed in must be a bare TextView.
     */
    val text = itemView as TextView
}

/** Season picker rows; the selected season is drawn in the accent colour. */
class SeasonListAdapter(
    val seasons: ArrayList<Int>,
    val selected: Int,
    val listener: OnSeasonSelected,
    val activity: Activity,
    val dismissDialog: DismissDialog
) : RecyclerView.Adapter<TextHolder>() {
    interface OnSeasonSelected {
        fun selectSeason(seasonNum: Int, isSelectEpisodePlayButton: Boolean)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TextHolder(parent)

    override fun getItemCount(): Int = seasons.size

    override fun onBindViewHolder(holder: TextHolder, position: Int) {
        val season = seasons[position]
        holder.text.text = "${activity.getString(R.string.sessons)} $season"
        holder.text.setTextColor(if (season == selected) PlayerUtils.getSectionColor(activity) else Color.WHITE)
        holder.text.setOnClickListener {
            listener.selectSeason(season, false)
            dismissDialog.run()
        }
    }
}
