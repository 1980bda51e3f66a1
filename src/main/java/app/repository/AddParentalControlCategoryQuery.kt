/*
 * Invoking stores the category in the parental-control database and returns whatever
 * insertCategory returns.
 */
package app.repository

import com.velbevel.devplayer.models.CategoryModel

/** Locks the category for the current profile. */
class AddParentalControlCategoryQuery(
    private val repository: AppRepository,
    private val category: CategoryModel,
    private val isPinSet: Boolean
) {
    operator fun invoke() = repository.parentalControlDatabase.insertCategory(category)
}
