/*
 * Activity base offering a view lookup that subclasses can override, plus ad-loading entry points
 * whose bodies are empty, so calling them changes no layout.
 */
package app.inject

import android.app.Activity
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity

// Stand-in for the ad loader: no ad network is used, so it loads and shows nothing.
open class AdsLoader : AppCompatActivity() {

    open fun findCachedView(id: Int): View? = findViewById(id)

    fun loadAds(top: RelativeLayout?, bottom: RelativeLayout?) {
    }

    companion object {
        @JvmStatic
        fun loadAds(activity: Activity, container: RelativeLayout?) {
        }
    }
}
