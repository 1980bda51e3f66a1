/*
 * Maps each loading value to the progress view: true shows it and false removes it from the layout
 * with GONE. When the layout lacks the view, nothing happens.
 */
package inject

import android.view.View
import androidx.lifecycle.Observer
import com.velbevel.devplayer.activities.SeriesDetailActivity
import kotlinx.android.synthetic.main.activity_series_detail.include_progress_bar

/** Shows the progress bar while the seasons load. */
class LoadingObserver(val activity: SeriesDetailActivity, val kind: Int) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        activity.include_progress_bar?.visibility = if (value) View.VISIBLE else View.GONE
    }
}
