/*
 * Clickable span that, when tapped, replaces the description view's shortened text with the full
 * string captured at creation; nothing happens if that view is absent.
 */
package app.inject

import android.text.SpannableString
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.velbevel.devplayer.activities.MovieDetailActivity
import com.xplay.p2plustv.R

/** "view more" on a cut description shows the whole text. */
class ViewMoreClickSpan(val text: String, val act: MovieDetailActivity, val ss: SpannableString) : ClickableSpan() {
    override fun onClick(widget: View) {
        act.findViewById<TextView>(R.id.tv_description)?.text = text
    }
}
