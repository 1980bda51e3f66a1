/*
 * Loads the streams of the section named by the type argument from the view model's repository and
 * shows them through a StreamAdapter in a grid. Data moves from loadStreams into the streams
 * LiveData, which a SwitchingObserver passes on to the view. Subclasses change the layout, the
 * column count or loadStreams. Taps go to the companion's open, the adapter's second callback
 * shows the stream menu, and closing that menu reloads the list.
 */
package app.search.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.StreamAdapter
import app.callback.OnDismissCallback
import app.inject.AppComponent
import app.inject.SwitchingObserver
import app.prefs.AppPrefs
import app.ui.PlayerUtils
import com.velbevel.devplayer.activities.MovieDetailActivity
import com.velbevel.devplayer.activities.SeriesDetailActivity
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.viewmodels.StreamCatViewModel
import com.xplay.p2plustv.R
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.launch

/**
 * The streams of one section (argument "type": movie, series, live or playlist), in the category
 * chosen with the dashboard's category picker ("-1" = all).
 */
open class StreamListFragment : Fragment() {

    /**
     * The factory comes from the activity, but viewModels() still scopes the instance to this
     * fragment.
     */
    val viewModel: StreamCatViewModel by viewModels(factoryProducer = { requireActivity().defaultViewModelProviderFactory })
    var listAdapter: StreamAdapter? = null
    val streams = MutableLiveData<ArrayList<StreamDataModel>>()
    open val layoutId = R.layout.fragment_stream_list
    open val columns = 1
    /**
     * Read on every access, so it follows the current arguments. With no arguments or no type key
     * it is "live".
     */
    val type get() = arguments?.getString("type") ?: "live"

    companion object {
        /** Live channels play, series open their detail screen, anything else the movie screen. */
        fun open(context: Context, model: StreamDataModel) {
            // Any streamType other than "live" or "series", including null, opens the movie detail
            // screen.
            when (model.streamType) {
                "live" -> PlayerUtils.playStream(context, model, model.categoryId, "live")
                "series" -> context.startActivity(
                    Intent(context, SeriesDetailActivity::class.java).putExtra("type", "series").putExtra("model", model)
                )
                else -> context.startActivity(
                    Intent(context, MovieDetailActivity::class.java).putExtra("type", "movie").putExtra("model", model)
                        .putExtra("category_id", model.categoryId)
                )
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Takes the menu helper straight from the Hilt application component. The cast throws if
        // the Application is not that generated component manager.
        val menuHelper = ((requireActivity().application as GeneratedComponentManager<*>).generatedComponent() as AppComponent)
            .newStreamMenuHelper()
        // The stream menu (mode = this list's type); a playlist or recent-watch change reloads the list.
        val reload = object : OnDismissCallback {
            // Both dismissal and removal reload from the repository, so the list reflects whatever
            // the menu changed.
            override fun onDismiss() = load()
            override fun onRemoved() = load()
        }
        listAdapter = StreamAdapter({ open(requireContext(), it) }) { v, model ->
            menuHelper.showStreamMenu(requireContext(), v, model, type, reload)
        }
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            // columns is read here, so a subclass override applies when the grid is built.
            layoutManager = GridLayoutManager(context, columns)
            adapter = listAdapter
        }
        // Observing with the view lifecycle owner stops updates once the view is destroyed. The 9
        // is passed to SwitchingObserver as it stands.
        streams.observe(viewLifecycleOwner, SwitchingObserver(this, 9))
        load()
    }

    /**
     * Runs on the view's lifecycle scope, so a load still running when the view is destroyed is
     * cancelled and never posts its result.
     */
    fun load() {
        viewLifecycleOwner.lifecycleScope.launch { streams.value = loadStreams() }
    }

    /**
     * Reads the category saved under category_<type>, for example category_movie. It falls back to
     * "-1" (all categories) when nothing is stored or prefs is null.
     */
    open suspend fun loadStreams(): ArrayList<StreamDataModel> =
        viewModel.repository.getStreams(type, AppPrefs.prefs?.getString("category_$type", "-1"), null)
}
