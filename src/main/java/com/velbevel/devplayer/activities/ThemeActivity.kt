/*
 * Updates the theme flags, checks the radio button for the saved theme, then attaches
 * ThemeSelectListener.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import app.inject.ThemeSelectListener
import app.prefs.AppPrefs
import app.ui.AppFlags
import app.ui.ThemeLocaleHelper
import com.xplay.p2plustv.R

/**
 * Theme picker. The saved theme is checked before the listener is attached, so only a user's
 * choice stores a theme and recreates the screen.
 */
class ThemeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeLocaleHelper.applyTheme(this)
        setContentView(R.layout.activity_theme)
        // After a change the dashboard recreates itself when it is shown again.
        if (AppFlags.isThemeChanged) {
            // Moving the change into needsRecreate consumes isThemeChanged, so the handoff happens
            // once per change.
            AppFlags.isThemeChanged = false
            AppFlags.needsRecreate = true
        }
        // Theme 4 is the default when nothing is saved or the store is not open; values outside 2
        // to 5, such as 7 or 1, check theme 1.
        val checkedId = when (AppPrefs.prefs?.getInt("themes", 4) ?: 4) {
            2 -> R.id.radio_theme2
            3 -> R.id.radio_theme3
            4 -> R.id.radio_theme4
            5 -> R.id.radio_theme5
            else -> R.id.radio_theme1
        }
        findViewById<RadioButton>(checkedId).isChecked = true
        findViewById<RadioGroup>(R.id.radioGroupTheme).setOnCheckedChangeListener(ThemeSelectListener(this))
    }
}
