/*
 * Takes one category out of parental control by running DeleteParentalControlCategoryQuery on the
 * repository's io dispatcher; the caller suspends until it returns.
 */
package app.coroutines

import app.repository.DeleteParentalControlCategoryQuery
import com.velbevel.devplayer.viewmodels.StreamCatViewModel
import kotlinx.coroutines.withContext

suspend fun deleteParentalControlCategory(vm: StreamCatViewModel, categoryId: String?) {
        // categoryId may be null and is passed to the query unchecked.
        withContext(vm.repository.dispatchers.io) {
            DeleteParentalControlCategoryQuery(vm.repository, categoryId)()
        }
    }
