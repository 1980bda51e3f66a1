/*
 * All four methods default to doing nothing, so each caller overrides only its own pair.
 */
package app.callback

/** PIN checks answer onAccept/onReject, confirmation dialogs onSuccess/onFailure. */
interface TaskCallback {
    fun onAccept() {}
    fun onReject() {}
    fun onSuccess() {}
    fun onFailure() {}
}
