/*
 * Sets each ViewPager page's vertical scale and alpha from its offset.
 */
package app.transformer

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

/** Fades and shrinks the banner pages as they leave the centre. */
class SliderPageTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        // An offset of 0 gives 1, 0.5 gives 0.9, and anything a full page or more away stays at
        // 0.8.
        val f = 1 - minOf(abs(position), 1f) * 0.2f
        page.scaleY = f
        page.alpha = f
    }
}
