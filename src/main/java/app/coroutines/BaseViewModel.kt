/*
 * An open, empty ViewModel subclass meant to be extended; it adds nothing to ViewModel.
 */
package app.coroutines

import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel()
