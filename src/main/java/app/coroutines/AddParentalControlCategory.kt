/*
 * Puts a category under parental control by running AddParentalControlCategoryQuery on the
 * repository's io dispatcher, with isPinSet passed through unchanged.
 */
package app.coroutines

import app.repository.AddParentalControlCategoryQuery
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.viewmodels.StreamCatViewModel
import kotlinx.coroutines.withContext

suspend fun addParentalControlCategory(vm: StreamCatViewModel, category: CategoryModel, isPinSet: Boolean){
        // The caller suspends until the query finishes on the repository's IO dispatcher.
        withContext(vm.repository.dispatchers.io) {
            AddParentalControlCategoryQuery(vm.repository, category, isPinSet)()
        }
    }
