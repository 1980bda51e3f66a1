/*
 * No-argument callback with no result; implementers put their action in call.
 */
package app.listener

interface VoidCallback {
    fun call()
}
