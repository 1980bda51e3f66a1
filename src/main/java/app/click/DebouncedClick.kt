/*
 * Each call keeps its own last-click time in the listener's closure, so the one-second window
 * applies per view and per installed listener.
 */
package app.click

import android.os.SystemClock
import android.view.View

/** Runs [block] on click, ignoring clicks that follow the last one within a second. */
fun View.debouncedClick(block: () -> Unit) {
    var last = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - last >= 1000) {
            last = now
            block()
        }
    }
}
