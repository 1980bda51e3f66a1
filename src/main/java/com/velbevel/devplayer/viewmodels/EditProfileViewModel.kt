/*
 * A ViewModel that only holds the repository it is constructed with.
 */
package com.velbevel.devplayer.viewmodels

import androidx.lifecycle.ViewModel
import contract.EditProfileRepository

class EditProfileViewModel(val repository: EditProfileRepository) : ViewModel()
