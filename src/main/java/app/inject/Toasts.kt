/*
 * Builds and shows the toast from the application context on each call, so callers need no context
 * of their own.
 */
package app.inject

import app.ui.ToastFactory
import com.velbevel.devplayer.activities.AppActivity

/** Shows a typed toast (1 success, 3 error) from code that holds no context. */
object Toasts {

    @JvmStatic
    fun show(text: String, duration: Int, type: Int) {
        ToastFactory.create(AppActivity.getAppContext(), text, duration, type).show()
    }
}
