package app.search.ui

/** The live channels list (dashboard view 3); "type" defaults to live. */
class LiveFragment : StreamListFragment()
