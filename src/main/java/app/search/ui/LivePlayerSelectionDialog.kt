/*
 * Shows a ListView dialog with a favourites row followed by one row per channel, and passes each
 * tap to a LivePlayerSelectionListener built for this dialog.
 */
package app.search.ui

import android.app.Activity
import android.app.Dialog
import android.widget.ArrayAdapter
import android.widget.ListView
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.xplay.p2plustv.R

/** Channel picker of the live players: the first row asks for the favourite channels. */
class LivePlayerSelectionDialog(
    val activity: Activity?,
    val list: ArrayList<StreamDataModel>,
    val category: CategoryModel?
) : Dialog(activity!!) {
    init {
        val listener = LivePlayerSelectionListener(this)
        // The channel names sit one row below the favourites label, and a channel with a null name
        // shows as an empty row.
        val names = listOf(context.getString(R.string.favourites)) + list.map { it.name ?: "" }
        setContentView(ListView(context).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, names)
            // Row 0 sends no stream with the flag true. Row 3, for example, sends list[2] with the
            // flag false.
            setOnItemClickListener { _, _, position, _ ->
                if (position == 0) listener.onStreamSelected(null, category, list, true)
                else listener.onStreamSelected(list[position - 1], category, list, false)
            }
        })
    }

    fun isReady(): Boolean = isShowing

    fun dismissSelection(a: Boolean, b: Boolean) = dismiss()
}
