/*
 * Account helpers over the shared preferences.
 */
package ui

import app.prefs.AppPrefs

/** A server address as typed: trimmed, "http://" when it has no scheme, no trailing "/". */
fun String.formatUrl(): String {
    val url = trim().trimEnd('/')
    return if (url.startsWith("http://") || url.startsWith("https://")) url else "http://$url"
}

/** Forgets the previous account's import progress, so the next import runs every step again. */
fun clearImportStatus() {
    // Without an editor nothing is removed; otherwise all eight keys go in one apply.
    AppPrefs.editor?.let { editor ->
        listOf(
            "movieCategoryApiStatus", "movieDataApiStatus", "SeriesCatStatus", "SeriesDataStatus",
            "liveCatStatus", "liveDataStatus", "backdropDataStatus", "epg_api_status"
        ).forEach { editor.remove(it) }
        editor.apply()
    }
}
