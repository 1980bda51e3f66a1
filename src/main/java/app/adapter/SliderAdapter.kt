/*
 * Builds the home banner pages for a ViewPager. Each page is a dash_item_slider view with the
 * stream name and play, favourite and add-to-playlist buttons. The heart reads StreamDatabase to
 * show the current state, but the insert or delete itself is left to the Callback. The adapter
 * only flips the glyph and reports the page count afterwards.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.PagerAdapter
import app.database.StreamDatabase
import com.velbevel.devplayer.models.StreamDataModel
import com.xplay.p2plustv.R

/** Home banner: one page per stream, with play, favourite and add-to-playlist. */
class SliderAdapter(
    val activity: FragmentActivity,
    val list: ArrayList<StreamDataModel>,
    val db: StreamDatabase,
    val callback: Callback
) : PagerAdapter() {

    interface Callback {
        fun onStreamClick(model: StreamDataModel?)
        fun onAddFavourite(model: StreamDataModel)
        fun onRemoveFavourite(model: StreamDataModel)
        fun onPlaylistOptions(model: StreamDataModel)
        fun onSliderRefresh(isProgram: Boolean)
        fun onSliderPageCount(count: Int)
    }

    override fun getCount() = list.size

    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val model = list[position]
        val view = LayoutInflater.from(activity).inflate(R.layout.dash_item_slider, container, false)
        view.findViewById<TextView>(R.id.tv_name).text = model.name
        view.findViewById<View>(R.id.tv_play).setOnClickListener { callback.onStreamClick(model) }
        val favourite = view.findViewById<TextView>(R.id.tv_favourite)
        // A filled heart means the stream is in the "favourite" list and an outline heart means it
        // is not; this is read once, when the page is built.
        favourite.text = if (db.contains(model, "favourite")) "♥" else "♡"
        favourite.setOnClickListener {
            // The database is asked again at click time instead of trusting the glyph, so a page
            // built before a change made elsewhere still takes the matching branch.
            if (db.contains(model, "favourite")) {
                callback.onRemoveFavourite(model)
                favourite.text = "♡"
            } else {
                callback.onAddFavourite(model)
                favourite.text = "♥"
            }
            callback.onSliderPageCount(count)
        }
        view.findViewById<View>(R.id.tv_add_playlist).setOnClickListener { callback.onPlaylistOptions(model) }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
