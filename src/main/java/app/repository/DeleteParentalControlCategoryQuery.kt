/*
 * Unlocks one category by id and returns deleteCategory's integer result.
 */
package app.repository

class DeleteParentalControlCategoryQuery(private val repository: AppRepository, private val categoryId: String?) {
    operator fun invoke(): Int = repository.parentalControlDatabase.deleteCategory(categoryId)
}
