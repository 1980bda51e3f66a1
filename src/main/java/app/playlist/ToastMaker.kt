/*
 * Turns string resource ids into toasts for the playlist code. Errors use 3000 and 3, and
 * successes use 2000 and 1, as the factory arguments.
 */
package app.playlist

import android.content.Context
import app.ui.ToastFactory

class ToastMaker(val context: Context) {
    fun getMessage(message: Int): String = context.getString(message)

    fun showErrorToast(message: Int) {
        val text = context.getString(message)
        ToastFactory.create(context, text, 3000, 3).show()
    }

    fun showSuccessToast(message: Int) {
        val text = context.getString(message)
        ToastFactory.create(context, text, 2000, 1).show()
    }

    /**
     * A null text still leaves a trailing space after the message.
     */
    fun showSuccessWithText(message: Int, text: String?) {
        ToastFactory.create(
            context,
            context.getString(message) + " " + (text ?: ""),
            2000,
            1
        ).show()
    }
}
