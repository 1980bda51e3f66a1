/*
 * Runnable that applies the captured text as a search on the fragment.
 */
package app.inject

import app.search.ui.SearchFragment

class DelayedSearchRunnable(private val owner: SearchFragment, private val s: CharSequence, private val kind: Int) : Runnable {
    override fun run() = owner.applySearch(s.toString())
}
