/*
 * On a search button click, hides the keyboard, then applies the search field's current text as
 * the owner's query.
 */
package app.search.ui

import android.view.View
import android.widget.EditText
import app.ui.PlayerUtils
import com.xplay.p2plustv.R

class SearchButtonClick(private val owner: SearchFragment) : (View) -> Unit {
    override fun invoke(v: View) {
        PlayerUtils.hideKeyboard(owner.context, v)
        val query = owner.view?.findViewById<EditText>(R.id.et_searchText)?.text.toString()
        owner.applySearch(query)
    }
}
