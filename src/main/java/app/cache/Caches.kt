/*
 * Singletons that keep each section's loaded stream list and the last series' episodes in memory
 * for the life of the process; @JvmField exposes them as plain static fields.
 */
package app.cache

import com.velbevel.devplayer.models.EpisodeSeasonModel

/** Cached stream lists per section; setting one to null makes its list load again. */
object LiveCache {
    @JvmField var cached: Any? = null
}

object MovieCache {
    @JvmField var cached: Any? = null
}

object SeriesCache {
    @JvmField var cached: Any? = null
}

/** Episodes of the series last loaded by the series detail screen. */
object EpisodeCache {
    @JvmField var episodes: ArrayList<EpisodeSeasonModel>? = null
}
