/*
 * At position 0.5 a page gets alpha 0.5 and scale 0.875, and its translation cancels the slide, so
 * it stays in place. Pages at negative positions move normally.
 */
package transformers

import android.view.View
import androidx.viewpager.widget.ViewPager

/** The page leaving to the right fades and shrinks away behind the next one. */
class DepthPageTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        val depth = position.coerceIn(0f, 1f)
        page.alpha = if (position < -1 || position > 1) 0f else 1 - depth
        page.translationX = page.width * -depth
        page.scaleX = 1 - depth / 4
        page.scaleY = 1 - depth / 4
    }
}
