/*
 * Observer that copies the favourite flag into the detail activity and switches the favourite
 * label between its remove and add texts.
 */
package app.inject

import android.app.Activity
import android.widget.TextView
import androidx.lifecycle.Observer
import com.velbevel.devplayer.activities.MovieDetailActivity
import com.velbevel.devplayer.activities.SeriesDetailActivity
import com.xplay.p2plustv.R

/** Favourite state of a detail screen (kind 5 movie, 7 series): the flag and the heart label. */
class StreamStatusObserver(val activity: Activity, val kind: Int) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        // Any kind other than 5 is handled as a series screen, so the activity passed in must
        // match its kind or the cast throws.
        if (kind == 5) (activity as MovieDetailActivity).isFavourite = value
        else (activity as SeriesDetailActivity).isFavourite = value
        activity.findViewById<TextView>(R.id.tv_favourite)?.setText(if (value) R.string.favourite_remove else R.string.favourite_add)
    }
}
