/*
 * Publishes only the playlist categories that hold at least one item, keeping the order the
 * repository returned.
 */
package app.coroutines

import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.viewmodels.StreamCatViewModel

suspend fun playlistCategoryFilter(viewModel: StreamCatViewModel) {
    val finalList = ArrayList<CategoryModel>()

    val allCategories = viewModel.repository.getCategories(
        "playlist_category",
        "all"
    )

    // Makes one hasItems query per category, so the work grows with the number of categories.
    for (category in allCategories) {
        val isActive = viewModel.repository.hasItems(
            category.categoryId,
            "playlist",
            "playlist"
        )
        if (isActive) {
            finalList.add(category)
        }
    }

    viewModel.playlistCategories.value = finalList
}
