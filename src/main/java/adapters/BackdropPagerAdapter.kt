/*
 * Feeds a ViewPager with one CENTER_CROP ImageView per entry of urls. Each view is built in
 * instantiateItem and removed in destroyItem, and the view is also the page key that
 * isViewFromObject checks by identity.
 */
package adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import helpers.CommonUtils

/** One picture per URL; a blank URL shows the stream icon. */
class BackdropPagerAdapter(val context: Context, val urls: ArrayList<String>, val icon: String?) : PagerAdapter() {
    override fun getCount(): Int = urls.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val image = ImageView(context)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        // ifBlank swaps an empty or whitespace URL for icon, so urls ["", "a.jpg"] show the icon
        // on page 0.
        CommonUtils.loadImage(image, urls[position].ifBlank { icon })
        container.addView(image)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
}
