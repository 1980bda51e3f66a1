/*
 * Debounces typing in the search field. Each text change cancels the owner's pending search
 * runnable and posts a new one two seconds later, so only the last edit before a pause runs.
 */
package app.search.ui

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import app.inject.DelayedSearchRunnable

class DelayedSearchTextWatcher(private val owner: SearchFragment) : TextWatcher {
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Cancel through the previous handler, because a posted runnable is tied to the handler
        // that queued it.
        owner.pendingSearch?.let { owner.handler?.removeCallbacks(it) }
        owner.handler = Handler(Looper.getMainLooper())
        val runnable = DelayedSearchRunnable(owner, s, 2)
        owner.pendingSearch = runnable
        owner.handler?.postDelayed(runnable, 2000)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
    override fun afterTextChanged(s: Editable) = Unit
}
