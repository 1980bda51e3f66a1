/*
 * Loads images on a plain background thread and posts the result back to the view.
 */
package helpers

import android.graphics.BitmapFactory
import android.widget.ImageView
import java.net.URL
import kotlin.concurrent.thread

object CommonUtils {
    /** Loads a picture off the main thread; a recycled view shows only its latest URL's picture. */
    fun loadImage(view: ImageView, url: String?) {
        view.tag = url
        view.setImageDrawable(null)
        if (url.isNullOrEmpty()) return
        thread {
            // Any failure to open or decode gives null, which leaves the view cleared.
            val bitmap = try { URL(url).openStream().use { BitmapFactory.decodeStream(it) } } catch (e: Exception) { null }
            view.post { if (view.tag == url) view.setImageBitmap(bitmap) }
        }
    }
}
