/*
 * Lists the episodes of one season in a RecyclerView, each row showing a title and a poster. A
 * click passes the episode, the whole episode list and the series to PlayerUtils.playEpisode,
 * which plays it from the activity. The adapter keeps nothing beyond the lists it was given.
 */
package adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.PlayerUtils
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.models.StreamDataModel
import com.xplay.p2plustv.R
import helpers.CommonUtils

/** Episodes of one season (the series cover when an episode has no picture); a click plays it. */
class EpisodeAdapter(
    val episodes: ArrayList<EpisodeSeasonModel>,
    val activity: Activity,
    val covers: ArrayList<String>?,
    val series: StreamDataModel?
) : RecyclerView.Adapter<EpisodeAdapter.Holder>() {
    /**
     * Inflates item_episode and looks up its poster and name views once per holder, so binding
     * only sets their contents.
     */
    class Holder(parent: ViewGroup) :
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_episode, parent, false)) {
        val image: ImageView = itemView.findViewById(R.id.iv_poster)
        val name: TextView = itemView.findViewById(R.id.tv_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(parent)

    override fun getItemCount(): Int = episodes.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val episode = episodes[position]
        holder.name.text = episode.title
        // Only the first cover is used; a null or empty covers list makes firstOrNull give null,
        // which goes to loadImage as is.
        CommonUtils.loadImage(holder.image, if (episode.image.isNullOrEmpty()) covers?.firstOrNull() else episode.image)
        holder.itemView.setOnClickListener { PlayerUtils.playEpisode(activity, episode, episodes, series) }
    }
}
