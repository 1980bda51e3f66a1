/*
 * Runnable that applies the stored query string as a search on the fragment.
 */
package app.inject

import app.search.ui.SearchFragment

class SearchRunnable(
    private val owner: SearchFragment,
    private val query: String,
    private val s: CharSequence,
    private val kind: Int
) : Runnable {
    override fun run() = owner.applySearch(query)
}
