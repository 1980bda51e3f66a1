/*
 * Toggles the search bar. Opening shows the bar with an empty, focused field and a cancel icon,
 * and closing hides it, clears the applied filter and restores the search icon. The owner's
 * searchBarOpen flag records the state that is showing and is flipped at the start of each branch.
 */
package app.search.ui

import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import app.ui.PlayerUtils
import com.xplay.p2plustv.R

class SearchToggleClick(private val owner: SearchFragment) : (View) -> Unit {
    override fun invoke(v: View) {
        PlayerUtils.hideKeyboard(owner.context, v)
        if (owner.searchBarOpen) {
            // Currently open -> close the bar and clear state
            owner.searchBarOpen = !owner.searchBarOpen
            owner.binding.root.findViewById<RelativeLayout>(R.id.rl_search_appbar)?.visibility =
                View.GONE
            owner.applySearch("")
            owner.binding.root.findViewById<android.widget.ImageView>(R.id.ivSearch)?.run {
                requestFocus()
                requestFocusFromTouch()
                setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_search))
            }
        } else {
            // Currently closed -> open the bar and clear previous text
            owner.searchBarOpen = !owner.searchBarOpen
            val text =
                owner.view?.findViewById<EditText>(R.id.et_searchText)?.text.toString()
            // The search is re-applied only if old text was left in the field, since an empty
            // field has no filter to clear.
            if (text.isNotEmpty()) owner.applySearch("")
            owner.binding.root.findViewById<EditText>(R.id.et_searchText)?.run {
                setText("")
                isFocusable = true
                requestFocus()
                requestFocusFromTouch()
            }
            owner.binding.root.findViewById<android.widget.ImageView>(R.id.ivSearch)?.run {
                setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_cancel))
                // Lets directional focus navigation move down from the icon into the field that is
                // now visible.
                nextFocusDownId = R.id.et_searchText
            }
            owner.binding.root.findViewById<RelativeLayout>(R.id.rl_search_appbar)?.visibility =
                View.VISIBLE
        }
    }
}
