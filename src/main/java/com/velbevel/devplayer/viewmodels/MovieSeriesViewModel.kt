/*
 * Holds LiveData state for movie and series screens, while the injected client, repository and
 * toast helper are public fields that no code in this class uses.
 */
package com.velbevel.devplayer.viewmodels

import androidx.lifecycle.MutableLiveData
import app.coroutines.BaseViewModel
import app.playlist.ToastMaker
import app.repository.ApiClient
import app.repository.AppRepository
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.models.StreamDataModel

/**
 * Exposes loading, favourite state, episode list and stream data as LiveData for observers.
 */
class MovieSeriesViewModel(
    val apiClient: ApiClient,
    val streamRepository: AppRepository,
    val toast: ToastMaker
) : BaseViewModel() {

    val loading = MutableLiveData<Boolean>()
    val isFavourite = MutableLiveData<Boolean>()
    /**
     * Changing the list in place does not notify observers; a new value has to be set.
     */
    val episodes = MutableLiveData<ArrayList<EpisodeSeasonModel>>()
    val streamData = MutableLiveData<StreamDataModel>()

}
