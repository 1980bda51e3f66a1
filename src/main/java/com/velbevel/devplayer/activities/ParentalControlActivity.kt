/*
 * Saves the PIN typed into the field and lists every imported category as a multiple-choice row
 * whose checked state mirrors the lock database. Tapping a row locks or unlocks that category
 * through the coroutine helpers, using the row's position to find it in the loaded list.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import app.coroutines.addParentalControlCategory
import app.coroutines.deleteParentalControlCategory
import app.inject.ParentalControlActivityInjector
import app.inject.SelfInjectingActivity
import app.ui.ThemeLocaleHelper
import com.velbevel.devplayer.viewmodels.StreamCatViewModel
import com.xplay.p2plustv.R
import kotlinx.coroutines.launch

/** Sets the parental PIN and locks or unlocks the imported movie, series and live categories. */
class ParentalControlActivity : SelfInjectingActivity() {

    val viewModel: StreamCatViewModel by viewModels()

    override fun injectInto(component: Any) = (component as ParentalControlActivityInjector).inject(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeLocaleHelper.applyTheme(this)
        setContentView(R.layout.activity_parental_control)
        val db = viewModel.repository.parentalControlDatabase
        val pin = findViewById<EditText>(R.id.et_pin)
        findViewById<Button>(R.id.btn_save).setOnClickListener {
            // Stored trimmed and without checks, so an empty field stores an empty PIN.
            db.setPin(pin.text.toString().trim())
            viewModel.toastMaker.showSuccessToast(R.string.pin_saved)
        }

        val list = findViewById<ListView>(R.id.list_categories)
        lifecycleScope.launch {
            // Reads the movie_category, series_category and live_category tables in that order, so
            // rows are grouped by type.
            val categories = listOf("movie", "series", "live").flatMap { viewModel.repository.getCategories("${it}_category", it) }
            list.adapter = ArrayAdapter(this@ParentalControlActivity, android.R.layout.simple_list_item_multiple_choice,
                categories.map { "${it.categoryType}: ${it.categoryName}" })
            // Row i and categories[i] share one order, which both this loop and the click handler
            // rely on; categories with no lock entry read as unlocked.
            categories.forEachIndexed { i, c -> list.setItemChecked(i, db.isCategoryLocked(c.categoryType, c.categoryId, false)) }
            list.setOnItemClickListener { _, _, i, _ ->
                lifecycleScope.launch {
                    // Whether a PIN exists is passed along, judged by getPin returning anything
                    // but the empty default; unlocking passes only the category id, not its type.
                    if (list.isItemChecked(i)) addParentalControlCategory(viewModel, categories[i], db.getPin("").isNotEmpty())
                    else deleteParentalControlCategory(viewModel, categories[i].categoryId)
                }
            }
        }
    }
}
