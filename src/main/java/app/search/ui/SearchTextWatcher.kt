/*
 * Debounces search input only while the owner has items to search. Each change cancels the pending
 * SearchRunnable and posts a new one two seconds later, and blank text resets the filter straight
 * away.
 */
package app.search.ui

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import app.inject.SearchRunnable

class SearchTextWatcher(private val owner: SearchFragment) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        val query = s.toString()
        // With no search items, typing schedules nothing.
        if (owner.searchItems.isNotEmpty()) {
            // Cancel through the old handler before it is replaced, since a queued runnable
            // belongs to the handler that posted it.
            owner.pendingSearch?.let { owner.handler?.removeCallbacks(it) }
            owner.handler = Handler(Looper.getMainLooper())
            val runnable = SearchRunnable(owner, query, s, 3)
            owner.pendingSearch = runnable
            owner.handler?.postDelayed(runnable, 2000)
        }
    }

    override fun afterTextChanged(s: Editable) {
        // Resets the filter to an empty query when the new text is blank, and only while
        // searchItems holds entries.
        if (owner.searchItems.isNotEmpty() && s.isBlank()) {
            owner.applySearch("")
        }
    }
}
