/*
 * Runs a content import as a chain of network steps: VOD categories, VOD streams, series
 * categories, series, live categories, live streams, then a backdrop pass. Each finished step sets
 * a flag read through AppPrefs, and dispatchStep picks the first step whose flag still says
 * undone, so a later run skips finished work. The API helpers launch coroutines in viewModelScope
 * and pass results to handleStreamResponse or saveCategories, which call dispatchStep again.
 * Failures go to resetStatus, which clears the flag and moves on. The backdrop pass fetches info
 * for one movie at a time and ends in finishStep; loadM3u is a separate path that parses playlist
 * text directly.
 */
package com.velbevel.devplayer.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import kotlinx.coroutines.launch
import app.network.ApiResult
import app.prefs.AppConfig
import app.prefs.AppPrefs
import app.repository.ApiClient
import app.repository.AppRepository
import app.playlist.ToastMaker

/**
 * The LiveData fields are what the screen observes; the coroutines started here write them and the
 * callbacks on the import chain read them.
 */
class ImportViewModel(
    val repository: AppRepository,
    val apiClient: ApiClient,
    val toastMaker: ToastMaker
) : ViewModel() {

    // ── State flags ──────────────────────────────────────────
    val isLoading         = MutableLiveData<Boolean>()
    /**
     * Holds one of the step constants, but only the vodStreamsDone, seriesCategoriesDone,
     * seriesDone and liveCategoriesDone branches of dispatchStep set it.
     */
    val currentStep       = MutableLiveData<String>()
    val categoriesReady   = MutableLiveData<Boolean>()
    val streamsReady      = MutableLiveData<Boolean>()
    /**
     * Set to true when the chain runs out of steps, when finishStep ends the backdrop pass, when
     * processNextBackdrop throws, or when loadM3u finishes.
     */
    val completed         = MutableLiveData<Boolean>()
    val isEpgLoading      = MutableLiveData<Boolean>()
    val isEpgLoaded       = MutableLiveData<Boolean>()
    /** How many streams this run saved; 0 means nothing was updated. */
    var updateCount       = 0

    // ── Step constants ───────────────────────────────────────
    private val stepStart             = "0"
    /**
     * Each value names the step that just finished, and dispatchStep maps it to the next
     * unfinished step; any other string falls to the else branch there and ends the import.
     */
    private val vodCategoriesDone     = "1"
    private val vodStreamsDone        = "2"
    private val seriesCategoriesDone  = "3"
    private val seriesDone            = "4"
    private val liveCategoriesDone    = "5"
    private val liveStreamsDone       = "6"

    // ── Backdrop state ───────────────────────────────────────
    private val movieList           : ArrayList<StreamDataModel> = ArrayList()
    /**
     * This is a var because each backdrop pass replaces it with the repository's list. backdropIndex
     * indexes into it.
     */
    private var recentAddedMovieList: ArrayList<StreamDataModel> = ArrayList()
    /**
     * Position in recentAddedMovieList of the movie whose info is being fetched; it advances once
     * per response, whether that response succeeds, is empty or fails.
     */
    private var backdropIndex             = 0
    private var pendingCount        = 0


    /** Starts the chain at VOD categories, or after it when that step is already done. */
    fun startImport() {
        isLoading.value = true
        // The "!= true" check treats a null prefs object the same as false, so VOD categories are
        // fetched in that case.
        if (AppPrefs.prefs?.getBoolean("movieCategoryApiStatus", false) != true) {
            hitApiCategories("get_vod_categories")
        } else {
            dispatchStep(vodCategoriesDone)
        }
    }

    /** Parses an M3U playlist into live channels grouped by group-title and saves them. */
    suspend fun loadM3u(text: String) {
        // Example: an #EXTINF line with group-title="News" followed by a URL line becomes stream 1
        // with streamId "1" in category "1". A later channel in "Sports" creates category "2", and
        // another "News" channel reuses category "1".
        val streams = ArrayList<StreamDataModel>()
        val categories = ArrayList<CategoryModel>()
        var model: StreamDataModel? = null
        // Returns the quoted value of key on the line, or null when the attribute is absent; an
        // attribute written as key="" yields an empty string, not null.
        fun attr(line: String, key: String) = Regex("$key=\"([^\"]*)\"").find(line)?.groupValues?.get(1)
        for (line in text.lines().map { it.trim() }) {
            if (line.startsWith("#EXTINF")) {
                model = StreamDataModel().apply {
                    epgChannelId = attr(line, "tvg-id")
                    // Without tvg-name, the name is the text after the last comma, or the whole
                    // line if it has no comma.
                    name = attr(line, "tvg-name") ?: line.substringAfterLast(",")
                    streamIcon = attr(line, "tvg-logo")
                    categoryName = attr(line, "group-title") ?: ""
                    streamType = "live"
                }
            } else if (line.isNotEmpty() && !line.startsWith("#") && model != null) {
                // Copying into a val gives the find lambda and the apply block a stable non-null
                // reference, which the changing var model can't offer once lambdas capture it.
                val m: StreamDataModel = model
                val category = categories.find { it.categoryName == m.categoryName }
                    ?: CategoryModel().apply {
                        // Categories are matched by exact name, so the id is simply the count so
                        // far plus one; channels with no group-title all share one category with
                        // an empty name.
                        categoryId = (categories.size + 1).toString()
                        categoryName = m.categoryName
                        categoryType = "live"
                        categories.add(this)
                    }
                m.url = line
                m.categoryId = category.categoryId
                m.num = streams.size + 1
                m.streamId = m.num.toString()
                streams.add(m)
                // Clearing model means a second URL line without a new #EXTINF before it is
                // ignored.
                model = null
            }
        }
        // Both saves run with the flag false and finish before isLoading and completed change,
        // because loadM3u suspends on them.
        repository.saveCategories(categories, "live", false)
        repository.saveStreams(streams, "live", false)
        updateCount += streams.size
        isLoading.value = false
        completed.value = true
    }

    // ── Step dispatcher ──────────────────────────────────────
    private fun dispatchStep(step: String) {
        // Each branch checks the remaining steps in chain order and calls the first one still
        // undone, or sets completed when none is left. Example: after seriesCategoriesDone, a
        // series data status of "0" fetches series; otherwise live categories come next unless
        // live TV is hidden.
        when (step) {

            vodCategoriesDone -> {
                if (AppPrefs.prefs?.getBoolean("movieDataApiStatus", false) != true) {
                    hitApiStreamData("get_vod_streams")
                } else if (AppPrefs.seriesCategoryStatus() == "0") {
                    hitApiCategories("get_series_categories")
                } else if (AppPrefs.seriesDataStatus() == "0") {
                    hitApiSeries()
                } else if (!AppPrefs.isLiveTvHidden() && AppPrefs.liveCategoryStatus() == "0") {
                    hitApiCategories("get_live_categories")
                } else if (!AppPrefs.isLiveTvHidden() && AppPrefs.liveStreamStatus() == "0") {
                    hitApiStreamData("get_live_streams")
                } else if (AppPrefs.backdropStatus() == "0") {
                    startBackdropPass()
                } else {
                    completed.value = true
                }
            }

            vodStreamsDone -> {
                currentStep.value = vodStreamsDone
                if (AppPrefs.seriesCategoryStatus() == "0") {
                    hitApiCategories("get_series_categories")
                } else if (AppPrefs.seriesDataStatus() == "0") {
                    hitApiSeries()
                } else if (!AppPrefs.isLiveTvHidden() && AppPrefs.liveCategoryStatus() == "0") {
                    hitApiCategories("get_live_categories")
                } else if (!AppPrefs.isLiveTvHidden() && AppPrefs.liveStreamStatus() == "0") {
                    hitApiStreamData("get_live_streams")
                } else if (AppPrefs.backdropStatus() == "0") {
                    startBackdropPass()
                } else {
                    completed.value = true
                }
            }

            seriesCategoriesDone -> {
                currentStep.value = seriesCategoriesDone
                if (AppPrefs.seriesDataStatus() == "0") {
                    hitApiSeries()
                } else if (!AppPrefs.isLiveTvHidden() && AppPrefs.liveCategoryStatus() == "0") {
                    hitApiCategories("get_live_categories")
                } else if (!AppPrefs.isLiveTvHidden() && AppPrefs.liveStreamStatus() == "0") {
                    hitApiStreamData("get_live_streams")
                } else if (AppPrefs.backdropStatus() == "0") {
                    startBackdropPass()
                } else {
                    completed.value = true
                }
            }

            seriesDone -> {
                currentStep.value = seriesDone
                // These branches read the flags by key and have no hidden-live check. The hidden
                // case never reaches them, because handleStreamResponse and resetStatus send
                // get_series straight to liveStreamsDone when hideLiveTv is set.
                if ((AppPrefs.prefs?.getString("liveCatStatus", "0") ?: "0") == "0") {
                    hitApiCategories("get_live_categories")
                } else if ((AppPrefs.prefs?.getString("liveDataStatus", "0") ?: "0") == "0") {
                    hitApiStreamData("get_live_streams")
                } else if ((AppPrefs.prefs?.getString("backdropDataStatus", "0") ?: "0") == "0") {
                    startBackdropPass()
                } else {
                    completed.value = true
                }
            }

            liveCategoriesDone -> {
                currentStep.value = liveCategoriesDone
                if ((AppPrefs.prefs?.getString("liveDataStatus", "0") ?: "0") == "0") {
                    hitApiStreamData("get_live_streams")
                } else if ((AppPrefs.prefs?.getString("backdropDataStatus", "0") ?: "0") == "0") {
                    startBackdropPass()
                } else {
                    completed.value = true
                }
            }

            liveStreamsDone -> {
                // After live streams, only the backdrop pass can remain.
                if ((AppPrefs.prefs?.getString("backdropDataStatus", "0") ?: "0") == "0") {
                    startBackdropPass()
                } else {
                    completed.value = true
                }
            }

            else -> completed.value = true
        }
    }

    // ── Stream responses ─────────────────────────────────────
    private fun handleStreamResponse(list: ArrayList<StreamDataModel>?, action: String) {
        // Each stream action marks its flag done, starts the save and then dispatches, so the next
        // network call does not wait for the database write.
        when (action) {
            "get_live_streams" -> {
                AppPrefs.editor?.putString("liveDataStatus", "1")
                AppPrefs.editor?.apply()
                if (list != null) {
                    saveStreamData(list, "live", true)
                }
                dispatchStep(liveStreamsDone)
            }

            "get_vod_streams" -> {
                AppPrefs.editor?.putBoolean("movieDataApiStatus", true)
                AppPrefs.editor?.apply()
                if (list != null) {
                    saveStreamData(list, "movie", true)
                }
                dispatchStep(vodStreamsDone)
            }

            "get_vod_info" -> {
                try {
                    // An empty or null info response still advances backdropIndex below, so one movie
                    // never stalls the loop.
                    if (!list.isNullOrEmpty()) {
                        // Only the first item of an info response is examined.
                        val model = list[0]
                        // keep only movies that have some artwork
                        val backdropUrl = model.backdropPath
                        // A movie is kept if any one of backdropPath, coverBig or movieImage is
                        // non-empty, checked in that order.
                        if (backdropUrl.isNullOrEmpty()) {
                            val coverUrl = model.coverBig
                            if (coverUrl.isNullOrEmpty()) {
                                val movieUrl = model.movieImage
                                if (!movieUrl.isNullOrEmpty()) {
                                    movieList.add(model)
                                }
                            } else {
                                movieList.add(model)
                            }
                        } else {
                            movieList.add(model)
                        }
                    }
                    backdropIndex++
                    processNextBackdrop()
                } catch (e: Exception) {
                    backdropIndex++
                    processNextBackdrop()
                }
            }

            "get_series" -> {
                AppPrefs.editor?.putString("SeriesDataStatus", "1")
                AppPrefs.editor?.apply()
                // With live TV hidden, series goes straight to liveStreamsDone, which skips live
                // categories and streams and leaves only the backdrop pass.
                if (AppPrefs.prefs?.getBoolean("hideLiveTv", false) ?: false) {
                    if (list != null) {
                        saveStreamData(list, "series", true)
                    }
                    dispatchStep(liveStreamsDone)
                } else {
                    if (list != null) {
                        saveStreamData(list, "series", true)
                    }
                    dispatchStep(seriesDone)
                }
            }
        }
    }

    // ── Backdrop flow ────────────────────────────────────────
    private fun startBackdropPass() {
        // The flag is checked again inside the coroutine, so a pass that already finished ends the
        // import instead of rebuilding.
        viewModelScope.launch {
            val backdropStatus = AppPrefs.prefs?.getString("backdropDataStatus", "0") ?: "0"
            if (backdropStatus != "0") {
                completed.value = true
                return@launch
            }
            // The backdrop table is emptied before the new list is gathered. finishStep later
            // writes movieList into it.
            repository.dropBackDropTable()
            recentAddedMovieList = repository.getRecentlyAdded("movie")
            processNextBackdrop()
        }
    }

    /**
     * The pass is a loop carried by callbacks: fetchVodInfo, then the response or failure handler,
     * which increments backdropIndex and calls back in here. Example: with 3 movies, indices 0, 1
     * and 2 are fetched, and index 3 reaches finishStep.
     */
    fun processNextBackdrop() {
        try {
            if (recentAddedMovieList.isNotEmpty()) {
                // The pass ends once every movie has been fetched.
                if (backdropIndex >= recentAddedMovieList.size) {
                    viewModelScope.launch {
                        finishStep()
                    }
                } else if (recentAddedMovieList.size > backdropIndex) {
                    fetchVodInfo(recentAddedMovieList[backdropIndex])
                }
            } else {
                viewModelScope.launch {
                    finishStep()
                }
            }
        } catch (e: Exception) {
            // Any exception ends the import without setting the backdrop flag, so the pass runs
            // again on the next import.
            completed.value = true
        }
    }

    private suspend fun finishStep() {
        // Only movies that passed the artwork check in handleStreamResponse are saved.
        repository.saveStreams(movieList, "backdrop", false)
        // The backdrop flag is set once the table is rebuilt, so an interrupted pass is repeated
        // on the next import.
        AppPrefs.editor?.putString("backdropDataStatus", "1")
        AppPrefs.editor?.apply()
        completed.value = true
    }

    private fun fetchVodInfo(model: StreamDataModel) {
        viewModelScope.launch {
            // A null streamId is sent as an empty string, and the request still goes out.
            hitApiVodInfo(model.streamId ?: "")
        }
    }

    private fun hitApiVodInfo(streamId: String) {
        viewModelScope.launch {
            val url = AppConfig.prefs?.getString("url", "") ?: ""
            // Any result that is not Success is handled as a failure, which just moves on to the
            // next movie.
            when (val result = apiClient.fetchVodInfo(url, streamId)) {
                is ApiResult.Success -> handleStreamResponse(result.data, "get_vod_info")
                is ApiResult.Failure -> resetStatus("get_vod_info")
                else -> resetStatus("get_vod_info")
            }
        }
    }

    // ── API helpers ──────────────────────────────────────────
    private fun hitApiCategories(action: String) {
        viewModelScope.launch {
            // The server URL comes from AppConfig and is empty when none is stored.
            val url = AppConfig.prefs?.getString("url", "") ?: ""
            val result = apiClient.fetchCategories(url, action)
            if (result is ApiResult.Success) {
                val list = result.data
                when (action) {
                    "get_live_categories" -> {
                        AppPrefs.editor?.putString("liveCatStatus", "1")
                        AppPrefs.editor?.apply()
                        // With live TV hidden, passing liveStreamsDone makes the backdrop pass the
                        // only step left after live categories.
                        if (AppPrefs.prefs?.getBoolean("hideLiveTv", false) ?: false) {
                            saveCategories(list, "live", liveStreamsDone)
                        } else {
                            saveCategories(list, "live", liveCategoriesDone)
                        }
                    }

                    "get_series_categories" -> {
                        AppPrefs.editor?.putString("SeriesCatStatus", "1")
                        AppPrefs.editor?.apply()
                        saveCategories(list, "series", seriesCategoriesDone)
                    }

                    "get_vod_categories" -> {
                        AppPrefs.editor?.putBoolean("movieCategoryApiStatus", true)
                        AppPrefs.editor?.apply()
                        // The flag is set before the categories are saved, and saveCategories
                        // dispatches the next step before the write starts.
                        saveCategories(list, "movie", vodCategoriesDone)
                    }
                }
            }
            if (result is ApiResult.Failure) {
                resetStatus(action)
            }
        }
    }

    private fun hitApiStreamData(action: String) {
        viewModelScope.launch {
            val url = AppConfig.prefs?.getString("url", "") ?: ""
            // On success handleStreamResponse chooses the flag and the next step by the same
            // action string.
            val result = apiClient.fetchStreamData(url, action)
            if (result is ApiResult.Success) {
                handleStreamResponse(result.data, action)
            }
            if (result is ApiResult.Failure) {
                resetStatus(action)
            }
        }
    }

    private fun hitApiSeries() {
        viewModelScope.launch {
            val url = AppConfig.prefs?.getString("url", "") ?: ""
            // Series data is routed through handleStreamResponse under the "get_series" action.
            val result = apiClient.fetchSeries(url)
            if (result is ApiResult.Success) {
                handleStreamResponse(result.data, "get_series")
            }
            if (result is ApiResult.Failure) {
                resetStatus("get_series")
            }
        }
    }

        /**
         * Clears the failed step's flag to undone and continues with the step after it. The failed
         * call is not retried in this run, but startImport or dispatchStep picks it up on the next
         * import; a failed movie info just advances the backdrop loop.
         */
        fun resetStatus(action: String) {
            when (action) {
                "get_vod_categories" -> {
                    AppPrefs.editor?.putBoolean("movieCategoryApiStatus", false)
                    AppPrefs.editor?.apply()
                    dispatchStep(vodCategoriesDone)
                }

                "get_live_streams" -> {
                    AppPrefs.editor?.putString("liveDataStatus", "0")
                    AppPrefs.editor?.apply()
                    dispatchStep(liveStreamsDone)
                }

                "get_series_categories" -> {
                    AppPrefs.editor?.putString("SeriesCatStatus", "0")
                    AppPrefs.editor?.apply()
                    dispatchStep(seriesCategoriesDone)
                }

                "get_live_categories" -> {
                    AppPrefs.editor?.putString("liveCatStatus", "0")
                    AppPrefs.editor?.apply()
                    // Like the success path, hidden live TV skips straight to the backdrop step.
                    if (AppPrefs.prefs?.getBoolean("hideLiveTv", false) ?: false) dispatchStep(liveStreamsDone)
                    else dispatchStep(liveCategoriesDone)
                }

                "get_vod_streams" -> {
                    AppPrefs.editor?.putBoolean("movieDataApiStatus", false)
                    AppPrefs.editor?.apply()
                    dispatchStep(vodStreamsDone)
                }

                "get_vod_info" -> {
                    backdropIndex++
                    processNextBackdrop()
                }

                "get_series" -> {
                    AppPrefs.editor?.putString("SeriesDataStatus", "0")
                    AppPrefs.editor?.apply()
                    if (AppPrefs.prefs?.getBoolean("hideLiveTv", false) ?: false) dispatchStep(liveStreamsDone)
                    else dispatchStep(seriesDone)
                }
            }
        }

    // ── DB save off main thread ──────────────────────────────
    private fun saveCategories(list: ArrayList<CategoryModel>?, type: String, nextStep: String) {
        // The chain advances first and the save is launched afterwards, so the next request can
        // run before these rows are written. A null list still moves the chain on.
        dispatchStep(nextStep)
        if (list != null) {
            viewModelScope.launch {
                repository.saveCategories(list, type, false)
            }
        }
    }

    private fun saveStreamData(list: ArrayList<StreamDataModel>, type: String, checkExists: Boolean) {
        // updateCount adds the number of items received, before the save finishes and whatever
        // checkExists then does with duplicates.
        updateCount += list.size
        viewModelScope.launch {
            repository.saveStreams(list, type, checkExists)
        }
    }
}
