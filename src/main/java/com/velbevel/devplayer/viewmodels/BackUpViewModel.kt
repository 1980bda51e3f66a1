package com.velbevel.devplayer.viewmodels

import android.content.ContentResolver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.playlist.ToastMaker
import app.repository.BackUpRepository

/**
 * Holds the backup and restore completion flag for the screen to observe.
 */
class BackUpViewModel(
    val backupRepository: BackUpRepository,
    val toast: ToastMaker,
    val contentResolver: ContentResolver
) : ViewModel() {

    val backupDone = MutableLiveData<Boolean>()

}
