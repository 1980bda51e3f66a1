/*
 * Focus listener that smooth-scrolls the series page back to its top whenever the watched view
 * gains focus.
 */
package app.inject

import android.view.View
import android.widget.ScrollView
import com.velbevel.devplayer.activities.SeriesDetailActivity
import com.xplay.p2plustv.R

/** Focus on the back button scrolls the series page back to its top. */
class ScrollResetFocusListener(val activity: SeriesDetailActivity) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // Losing focus does nothing, and a missing scroll view is skipped rather than failing.
        if (hasFocus) activity.findViewById<ScrollView>(R.id.scrollView)?.smoothScrollTo(0, 0)
    }
}
