/*
 * Shows the base stream list as a four-column grid instead of a single column.
 */
package app.search.ui

/** The section's streams as a grid (dashboard view 2). */
class SearchResultFragment : StreamListFragment() {
    override val columns = 4
}
