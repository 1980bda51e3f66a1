/*
 * Places SearchFragment straight into the window's content view, with no layout of its own.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import app.inject.SearchActivityInjector
import app.inject.SelfInjectingActivity
import app.search.ui.SearchFragment
import app.ui.ThemeLocaleHelper

/** Hosts the search screen. */
class SearchActivity : SelfInjectingActivity() {

    override fun injectInto(component: Any) = (component as SearchActivityInjector).inject(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeLocaleHelper.applyTheme(this)
        // On recreation the fragment manager restores the existing fragment, so adding it only on
        // first creation avoids a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, SearchFragment()).commit()
        }
    }
}
