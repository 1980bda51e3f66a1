/*
 * Reads the stored external players once at creation and shows their names in a spinner built in
 * code. PlayerSelectionListener is handed the activity to act on a choice.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import app.database.ExternalPlayerDatabase
import app.inject.PlayerSelectionListener
import com.velbevel.devplayer.models.ExternalPlayerModelClass

/** Picks, among the added external players, the one live channels open in. */
class PlayerSelectionActivity : AppCompatActivity() {
    /**
     * Spinner positions index this list, since the adapter is built from it in the same order.
     */
    var externalPlayerList = ArrayList<ExternalPlayerModelClass>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        externalPlayerList = ExternalPlayerDatabase(this).getExternalPlayers()
        val spinner = Spinner(this)
        setContentView(spinner)
        spinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, externalPlayerList.map { it.appName })
        spinner.onItemSelectedListener = PlayerSelectionListener(this)
    }
}
