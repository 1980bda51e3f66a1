/*
 * Reports either a cancelled pick or the chosen stream, together with its category, the list it
 * came from and an isFavourite flag.
 */
package app.callback

import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel

interface SelectionCallback {
    fun onCancel()
    fun onStreamSelected(
        streamDataModel: StreamDataModel?,
        categoryModel: CategoryModel?,
        list: ArrayList<StreamDataModel>,
        isFavourite: Boolean,
    )
}
