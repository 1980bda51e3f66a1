/*
 * Holds player-screen state as LiveData: the stream list, EPG listings, and the current and next
 * program name, time and index. Program info is first reset to a placeholder, then filled by an
 * external or internal loader launched in viewModelScope. Watch-time reads query the recent-watch
 * SQLite database synchronously for the stored user. The reset and release methods write playback
 * positions back through the repository. The release methods run in GlobalScope, so their writes
 * are not cancelled when this view model is cleared.
 */
package com.velbevel.devplayer.viewmodels

import android.database.Cursor
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.ErrorLogger
import app.cache.MovieCache
import app.cache.SeriesCache
import com.velbevel.devplayer.models.EpgListing
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.models.StreamDataModel
import com.xplay.p2plustv.R
import app.coroutines.loadExternalProgramInfo
import app.coroutines.loadInternalProgramInfo
import app.coroutines.resetRecentWatchTime
import app.coroutines.updateEpisodeWatchTime
import app.prefs.AppPrefs
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listener.ProgramListener
import app.playlist.ToastMaker
import app.repository.ApiClient
import app.repository.AppRepository
import app.ui.AppFlags
import app.ui.PlayerUtils

class PlayerViewModel(
    val repository: AppRepository,
    val apiRepository: ApiClient,
    val toastMaker: ToastMaker
) : ViewModel(){

    val streams = MutableLiveData<ArrayList<StreamDataModel>>()
    val epgListings = MutableLiveData<ArrayList<EpgListing>>()
    /**
     * Program fields are assigned with .value, so their setters must run on the main thread.
     */
    val currentProgramName = MutableLiveData<String>()
    val nextProgramTime = MutableLiveData<String>()
    val nextProgramName = MutableLiveData<String>()
    val currentProgramTime = MutableLiveData<String>()
    val programIndex = MutableLiveData<Int>()


    /**
     * Delegates the column check to the recent-watch database helper.
     */
    fun hasColumn(columnName:String?,tableName:String?) : Boolean{
      return  repository.recentWatchDatabase.hasColumn(columnName,tableName)
    }

    fun loadProgramInfo(streamDataModel: StreamDataModel,defaultType: Int,isInit:Boolean){
        // With isInit, every program field is set to the "no program" text or an empty time first,
        // so older data is not shown while a loader runs.
        if (isInit) {
            val noProgramFound = toastMaker.getMessage(R.string.no_program_found)
            programListener.setProgramIndex(0)
            programListener.setCurrentProgramName(noProgramFound)
            programListener.setNextProgramTime("")
            programListener.setNextProgramName(noProgramFound)
            programListener.setCurrentProgramTime("")
        }

        // If prefs are null or the key is absent, this defaults to true and the external loader is
        // used.
        val externalEPG = AppPrefs.prefs?.getBoolean("external_epg", true) ?: true
        if (externalEPG) {
            viewModelScope.launch { loadExternalProgramInfo(this@PlayerViewModel, streamDataModel, defaultType) }
        } else {
            viewModelScope.launch { loadInternalProgramInfo(streamDataModel, this@PlayerViewModel) }
        }

    }

    /**
     * Adapter that routes each ProgramListener callback into exactly one LiveData field.
     */
    val programListener = object : ProgramListener {

        override fun setProgramIndex(index: Int) {
            programIndex.value = index
        }

        override fun setCurrentProgramName(programName: String) {
            currentProgramName.value = programName

        }

        override fun setNextProgramTime(programTime: String) {
            nextProgramTime.value = programTime
        }

        override fun setNextProgramName(programName: String) {
            nextProgramName.value = programName
        }

        override fun setCurrentProgramTime(programTime: String) {
            currentProgramTime.value = programTime
           }
    }

    /**
     * Returns 0 when no row matches or the query throws. A null episodeId is sent as the string
     * "null". A missing user id is sent as "-1".
     */
    fun getSeriesWatchTime(episodeId: Int?): Long {
        val db = repository.recentWatchDatabase
        val userId = AppPrefs.prefs?.getString("userId", "-1") ?: "-1"
        val query =
            "SELECT *FROM table_series_recent_watch WHERE episode_id=? AND userid=? LIMIT 1"
        Log.i("query", " $query")
        var watchTime: Long = 0
        var cursor: Cursor? = null
        try {
             // The shared database handle is set to a readable instance before the query runs on
             // it.
             db.database = db.readableDatabase
            cursor = db.database?.rawQuery(query, arrayOf(episodeId.toString(), userId))
            if (cursor != null && cursor.moveToFirst()) {
                // Because of LIMIT 1 this loop reads at most one row, so watchTime is that row's
                // value or stays 0.
                do {
                    watchTime = PlayerUtils.parseLong(cursor.getString(cursor.getColumnIndex("watchtime")))

                } while (cursor.moveToNext())
            }
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorLogger.logError(db, e.cause.toString())
            ErrorLogger.logException(e)
        }
        return watchTime
    }

    /**
     * Same lookup as getSeriesWatchTime, but keyed by stream_id in table_recent_watches. Here the
     * cursor is closed in finally, so it is released on both the success and error paths.
     */
    fun getMovieWatchTime(streamId: String?): Long {
        val db = repository.recentWatchDatabase
        db.database = db.readableDatabase

        val userId = AppPrefs.prefs?.getString("userId", "-1") ?: "-1"
        val query =
            "SELECT *FROM table_recent_watches WHERE stream_id=? AND userid=? LIMIT 1"
        var watchTime: Long = 0
        var cursor: Cursor? = null
        try {
            cursor = db.database?.rawQuery(query, arrayOf(streamId.toString(), userId))
            if (cursor != null && cursor.moveToFirst()) {
                do {

                    watchTime = PlayerUtils.parseLong(
                        cursor.getString(cursor.getColumnIndex("watchtime")))

                } while (cursor.moveToNext())
            }


        } catch (e: Exception) {
            e.printStackTrace()
            ErrorLogger.logError(db, e.cause.toString())
            ErrorLogger.logException(e)
        } finally {
            cursor?.close()
        }
        return watchTime
    }

    fun getStream(
        fromCategoryType: String,
        categoryId: String?,
        streamFormat: String?
    ) {
        // repository.getStreams runs on the io dispatcher. The result is then assigned back in
        // viewModelScope, so observers receive it on the main thread.
        viewModelScope.launch {
            streams.value = withContext(repository.dispatchers.io) {
                repository.getStreams(fromCategoryType, categoryId, streamFormat)
            }

        }
    }

    /**
     * Series categories with the "xtream code m3u" login reset by stream id. Other series logins
     * set the episode's watch time to 0L. All remaining categories reset by stream id. A null
     * model for the chosen branch means nothing is launched.
     */
    fun resetWatchTime(
        streamData: StreamDataModel?,
        episodeSeriesModel: EpisodeSeasonModel?,
        categoryType: String
    ){
        if (categoryType == "recent_watch_series" || categoryType == "series") {
            // If the preference is missing, this falls back to "xtream code api", which takes the
            // episode branch.
            val loginType =
                AppPrefs.prefs?.getString("login_type", "xtream code api") ?: "xtream code api"
            if (loginType == "xtream code m3u") {
                if (streamData != null) {
                    val streamId = streamData.streamId
                    viewModelScope.launch { resetRecentWatchTime(this@PlayerViewModel, streamId, categoryType) }
                }
            } else {
               if (episodeSeriesModel != null) {
                   val episodeId = episodeSeriesModel.episodeId
                   viewModelScope.launch { updateEpisodeWatchTime(this@PlayerViewModel, episodeId, 0L) }
               }
            }
        } else {
            if (streamData != null) {
                val streamId = streamData.streamId
                viewModelScope.launch { resetRecentWatchTime(this@PlayerViewModel, streamId, categoryType) }
            }
        }
    }

    /**
     * Raises the movie refresh flag and clears the movie cache before saving. An existing
     * recent-watch row gets the new position; otherwise the model is stored with watchTime set to
     * the position as a string. If streamDataModel is null and no row matches, nothing is written.
     */
    fun releasePlayerForMovies(
        streamDataModel: StreamDataModel?,
        currentPosition: Long
    ) {

        GlobalScope.launch {

            AppFlags.refreshMoviesPending = true
            MovieCache.cached = null
            val isStreamAdded = repository.isRecentWatchAdded(streamDataModel?.streamId, streamDataModel?.streamType)
            if (isStreamAdded) {
                withContext(repository.dispatchers.io) {
                    repository.updateRecentWatchTime(streamDataModel?.streamId, currentPosition)
                }
            } else if (streamDataModel != null) {
                streamDataModel.watchTime = currentPosition.toString()
                repository.addRecentWatch(streamDataModel)
            }
        }

    }

    /**
     * The series refresh flag and the cache clear happen even when episode is null, before the
     * early return.
     */
    fun releasePlayerForSeries(
        streamDataModel: StreamDataModel?,
        episode: EpisodeSeasonModel?,
        currentPosition: Long
    ) {
        GlobalScope.launch {

            AppFlags.refreshSeriesPending = true
            SeriesCache.cached = null
            if (episode == null) {
                return@launch
            }
            // The episode row is saved first, either by updating its time or by inserting it with
            // watchTime set to currentPosition. After that, the series-level recent-watch entry is
            // handled.
            val isEpisodeAdded = withContext(repository.dispatchers.io) {
                repository.isEpisodeAdded(episode.episodeId)
            }
            if (isEpisodeAdded) {
                repository.updateEpisodeWatchTime(episode.episodeId, currentPosition)
            } else {
                episode.watchTime = currentPosition
                withContext(repository.dispatchers.io) {
                    repository.addEpisodeWatch(episode)
                }
            }
            if (streamDataModel == null) {
                return@launch
            }
            // Copies episode and season into the stream model, with 0 for nulls, so that an
            // inserted recent-watch row records them too.
            streamDataModel.episodeId = episode.episodeId ?: 0
            streamDataModel.seasonNumber = episode.seasonNumber ?: 0
            val seriesId = streamDataModel.seriesId
            // The series entry is matched by seriesId with type "series". If it exists, it is
            // updated to this episode and season; otherwise the whole stream model is added.
            val isSeriesAdded = repository.isRecentWatchAdded(seriesId, "series")
            if (isSeriesAdded) {
                withContext(repository.dispatchers.io) {
                    repository.updateSeriesWatch(episode.episodeId ?: 0, episode.seasonNumber ?: 0, seriesId)
                }

            } else {
                repository.addRecentWatch(streamDataModel)
            }
        }
    }


}
