/*
 * Callback for category picks; the id may be null, the name may not.
 */
package app.inject

interface CategoryListener {
    fun onCategorySelected(categoryId: String?, categoryName: String)
}
