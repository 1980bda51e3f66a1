package adapters

typealias RelatedMoviesAdapter = app.adapter.RelatedMoviesAdapter
