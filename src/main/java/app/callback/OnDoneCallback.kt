/*
 * A callback with one method, called once an operation has finished.
 */
package app.callback

interface OnDoneCallback {
    fun onDone()
}
