/*
 * Every method has an empty default, so listeners override only the events they need.
 */
package app.callback

/** Told by the stream menu and the playlist dialogs what changed. */
interface OnDismissCallback {
    /** The favourite state of the stream is now [value]. */
    fun onChanged(value: Boolean) {}
    fun onDismiss() {}
    /** The stream was removed from its list. */
    fun onRemoved() {}
}
