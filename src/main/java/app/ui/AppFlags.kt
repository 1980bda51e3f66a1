/*
 * Every field is a @JvmField var, so Java reads and writes them as plain static fields with no
 * accessors. Nothing here guards concurrent access, and all values reset when the process
 * restarts.
 */
package app.ui

import android.graphics.Color

/** Process-wide flags shared between screens. */
object AppFlags {
    /** Dashboard section: 0 home, 1 movies, 2 series, 3 live, 4 more, 5 playlist. */
    @JvmField var currentSection = 0
    @JvmField var needsRecreate = false
    @JvmField var isThemeChanged = false
    @JvmField var accentColor = Color.parseColor("#FF9800")
    /** The series whose episodes EpisodeCache holds. */
    @JvmField var isSeriesLoaded = false
    @JvmField var loadedSeriesId = ""
    @JvmField var playlistEnabled = true
    @JvmField var refreshMoviesPending = false
    @JvmField var refreshSeriesPending = false
    @JvmField var isPlayerReleasing = false
    @JvmField var isRecentSaving = false
}
