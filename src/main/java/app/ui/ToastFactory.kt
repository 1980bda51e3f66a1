/*
 * Maps a millisecond duration onto Android's two toast lengths and ignores the type. makeText is
 * an alias of create, and both are static for Java callers through JvmStatic.
 */
package app.ui

import android.content.Context
import android.widget.Toast

/**
 * Toasts with a type (1 success, 3 error). Plain text toasts look the same for every type, so
 * only the text and the length (over 2000 ms is long) are used.
 */
object ToastFactory {

    @JvmStatic
    fun create(context: Context, text: String, durationMs: Int, type: Int): Toast =
        Toast.makeText(context, text, if (durationMs > 2000) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)

    @JvmStatic
    fun makeText(context: Context, text: String, durationMs: Int, type: Int): Toast = create(context, text, durationMs, type)
}
