/*
 * Holds the home screen's row and category data as LiveData and opens the stream list of a chosen
 * category. Only the two category lists are filled here, once, when the view model is created. The
 * other rows stay empty until they are set from outside.
 */
package com.velbevel.devplayer.viewmodels

import android.content.Context
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.playlist.PlaylistDialogHelper
import app.playlist.ToastMaker
import app.repository.AppRepository
import com.velbevel.devplayer.activities.StreamActivity
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import kotlinx.coroutines.launch

/**
 * Home rows and category management. The rows are filled by the loaders in app.coroutines; the
 * category rows load when the view model is made.
 */
class StreamCatViewModel(
    val repository: AppRepository,
    val toastMaker: ToastMaker,
    val dialogHelper: PlaylistDialogHelper
) : ViewModel() {

    /**
     * Observers of a row see nothing until a value is set; LiveData then replays the latest one to
     * each new observer.
     */
    val recentMoviesData = MutableLiveData<ArrayList<StreamDataModel>>()
    val recentSeriesData = MutableLiveData<ArrayList<StreamDataModel>>()
    val favouriteMoviesData = MutableLiveData<ArrayList<StreamDataModel>>()
    val recentWatchMoviesData = MutableLiveData<ArrayList<StreamDataModel>>()
    val recentWatchSeriesData = MutableLiveData<ArrayList<StreamDataModel>>()
    val movieCategoriesData = MutableLiveData<ArrayList<CategoryModel>>()
    val seriesCategoriesData = MutableLiveData<ArrayList<CategoryModel>>()
    val playlistCategories = MutableLiveData<ArrayList<CategoryModel>>()

    init {
        // viewModelScope runs on the main thread, where setting value is allowed, and cancels when
        // the view model is cleared. An exception from the movie call skips the series one.
        viewModelScope.launch {
            movieCategoriesData.value = repository.getCategories("movie_category", "all")
            seriesCategoriesData.value = repository.getCategories("series_category", "all")
        }
    }

    fun openMovieCategory(context: Context?, category: CategoryModel) = openCategory(context, category, "movie")

    fun openSeriesCategory(context: Context?, category: CategoryModel) = openCategory(context, category, "series")

    private fun openCategory(context: Context?, category: CategoryModel, type: String) {
        // A null context starts nothing. Otherwise StreamActivity gets the type and the category's
        // id and name as extras.
        context?.startActivity(
            Intent(context, StreamActivity::class.java)
                .putExtra("type", type)
                .putExtra("category_id", category.categoryId)
                .putExtra("category_name", category.categoryName)
        )
    }
}
