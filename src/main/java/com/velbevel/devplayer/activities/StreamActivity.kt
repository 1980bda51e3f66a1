/*
 * Shows one category's streams in a four-column grid, titled from category_name. The list is
 * fetched by type and category_id in the lifecycle scope and posted to streams, which a
 * SwitchingObserver with code 6 watches. Tapping a stream opens it through
 * StreamListFragment.open.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.StreamAdapter
import app.inject.SelfInjectingActivity
import app.inject.StreamActivityInjector
import app.inject.SwitchingObserver
import app.search.ui.StreamListFragment
import app.ui.ThemeLocaleHelper
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.viewmodels.StreamCatViewModel
import com.xplay.p2plustv.R
import kotlinx.coroutines.launch

/** The streams of one category: extras "type", "category_id" and "category_name". */
class StreamActivity : SelfInjectingActivity() {

    val viewModel: StreamCatViewModel by viewModels()
    var streamAdapter: StreamAdapter? = null
    val streams = MutableLiveData<ArrayList<StreamDataModel>>()

    override fun injectInto(component: Any) = (component as StreamActivityInjector).inject(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeLocaleHelper.applyTheme(this)
        setContentView(R.layout.activity_stream)
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("category_name")
        streamAdapter = StreamAdapter({ StreamListFragment.open(this, it) })
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = GridLayoutManager(context, 4)
            adapter = streamAdapter
        }
        streams.observe(this, SwitchingObserver(this, 6))
        // Without a type extra the screen lists movie streams.
        val type = intent.getStringExtra("type") ?: "movie"
        lifecycleScope.launch {
            // Set from the lifecycle scope, which runs on the main thread, so value can be
            // assigned directly; a missing category_id is passed on as null.
            streams.value = viewModel.repository.getStreams(type, intent.getStringExtra("category_id"), null)
        }
    }
}
