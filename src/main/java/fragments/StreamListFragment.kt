package fragments

typealias StreamListFragment = app.search.ui.StreamListFragment
