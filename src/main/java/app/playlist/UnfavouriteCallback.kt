/*
 * Hands the removal's still-listed flag on to the dismiss callback through onChanged.
 */
package app.playlist

import app.callback.BooleanCallback
import app.callback.OnDismissCallback

class UnfavouriteCallback(
    private val callback: OnDismissCallback
) : BooleanCallback {
    override fun onResult(value: Boolean) {
        callback.onChanged(value)
    }
}
