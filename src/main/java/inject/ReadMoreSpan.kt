/*
 * Clicking the span replaces the cut description with the whole plot, which also removes the link.
 * Nothing happens if the description view is absent.
 */
package inject

import android.text.SpannableString
import android.text.style.ClickableSpan
import android.view.View
import com.velbevel.devplayer.activities.SeriesDetailActivity
import kotlinx.android.synthetic.main.activity_series_detail.tv_description

/** "view more" on a cut plot shows the whole plot. */
class ReadMoreSpan(val plot: String, val activity: SeriesDetailActivity, val spannable: SpannableString) : ClickableSpan() {
    override fun onClick(widget: View) {
        activity.tv_description?.text = plot
    }
}
