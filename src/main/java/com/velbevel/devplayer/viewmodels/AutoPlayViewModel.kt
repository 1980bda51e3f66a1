/*
 * A ViewModel with no fields or methods of its own.
 */
package com.velbevel.devplayer.viewmodels

import androidx.lifecycle.ViewModel

class AutoPlayViewModel : ViewModel()
