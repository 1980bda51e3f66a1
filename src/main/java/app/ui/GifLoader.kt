/*
 * Sets the fixed dash_header drawable on the given ImageView. A null view is ignored and context
 * is not used.
 */
package app.ui

import android.content.Context
import android.widget.ImageView
import com.xplay.p2plustv.R

/** Puts the home header picture in place (a plain placeholder: no GIF art or image library is served). */
object GifLoader {
    fun load(context: Context?, imageView: ImageView?) {
        imageView?.setImageResource(R.drawable.dash_header)
    }
}
