/*
 * Visibility helpers as static functions callable from Java, with Kotlin extensions on View that
 * forward to them. gone and hide both set GONE; visible and show both set VISIBLE.
 */
package extensions

import android.content.res.ColorStateList
import android.view.View

/** Visibility and colour helpers for views. */
object ViewExtensions {
    @JvmStatic
    fun hide(view: View, flag: Boolean = false) {
        view.visibility = View.GONE
    }

    @JvmStatic
    fun show(view: View, flag: Boolean = false) {
        view.visibility = View.VISIBLE
    }

    @JvmStatic
    fun setVisible(view: View, visible: Boolean) {
        // GONE rather than INVISIBLE, so a hidden view takes no layout space.
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Tints the view's background with color. */
    @JvmStatic
    fun applyStyle(view: View, color: Int) {
        view.backgroundTintList = ColorStateList.valueOf(color)
    }
}

fun View.gone() = ViewExtensions.hide(this)

fun View.visible() = ViewExtensions.show(this)

fun View.hide() = ViewExtensions.hide(this)

fun View.show() = ViewExtensions.show(this)
