/*
 * Starts the account import on creation: an optional drop-and-reset step, then either the M3U
 * download or the view model's own import chain, chosen by the stored login type. Completion
 * reaches a SwitchingObserver with code 1, and the loading flag hides the progress views once it
 * turns false.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import app.coroutines.downloadM3uFile
import app.coroutines.dropAllTable
import app.inject.ImportActivityInjector
import app.inject.SelfInjectingActivity
import app.inject.SwitchingObserver
import app.prefs.AppPrefs
import app.ui.ThemeLocaleHelper
import com.velbevel.devplayer.viewmodels.ImportViewModel
import com.xplay.p2plustv.R
import extensions.hide
import kotlinx.coroutines.launch

/**
 * Imports the account's content. With a "refreshType" extra the imported tables are dropped and
 * every step runs again. M3U accounts load their playlist file instead of the Xtream chain.
 */
class ImportActivity : SelfInjectingActivity() {

    val viewModel: ImportViewModel by viewModels()

    var refreshType: String? = null

    fun getImportViewModel(): ImportViewModel = viewModel

    override fun injectInto(component: Any) = (component as ImportActivityInjector).inject(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeLocaleHelper.applyTheme(this)
        setContentView(R.layout.activity_import)
        refreshType = intent.getStringExtra("refreshType")

        viewModel.completed.observe(this, SwitchingObserver(this, 1))
        viewModel.isLoading.observe(this) { loading ->
            if (loading == false) listOf(R.id.progress, R.id.tvImportingStreams).forEach { findViewById<View>(it).hide() }
        }
        lifecycleScope.launch {
            // Matches any refreshType that contains the text "drop only", such as "full drop
            // only"; any other value skips the drop and goes straight to the import.
            if (refreshType?.contains("drop only") == true) {
                dropAllTable(viewModel)
                // Clears the movie, series, live and backdrop status prefs, so they no longer
                // describe data the drop removed.
                AppPrefs.editor?.putBoolean("movieCategoryApiStatus", false)?.putBoolean("movieDataApiStatus", false)
                    ?.putString("SeriesCatStatus", "0")?.putString("SeriesDataStatus", "0")?.putString("liveCatStatus", "0")
                    ?.putString("liveDataStatus", "0")?.putString("backdropDataStatus", "0")?.apply()
            }
            // Only the exact stored value "xtream code m3u" picks the playlist download; an unset
            // or other login type runs startImport.
            if (AppPrefs.prefs?.getString("login_type", "") == "xtream code m3u") {
                downloadM3uFile(viewModel)
            } else {
                viewModel.startImport()
            }
        }
    }
}
