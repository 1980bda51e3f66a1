/*
 * Drives the external-player list screen from a stream of Boolean flags. Subscribing hides the
 * no-data view and the list and shows the progress bar. Each value then either sets up the list
 * with an adapter over the activity's installedApps or hides the content, and completion or error
 * hides the progress bar again.
 */
package app.inject

import adapters.ExternalPlayerAdapter
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.devplayer.activities.ShowExternalPlayerListActivity
import com.xplay.p2plustv.R
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import recycler.RecyclerViewHelper

class ExternalPlayerListObserver(val activity: ShowExternalPlayerListActivity) : Observer<Boolean> {

    override fun onSubscribe(disposable: Disposable) {
        activity.findCachedViewById(R.id.includeNoDataLayout)?.visibility = View.GONE
        (activity.findCachedViewById(R.id.recyclerView) as RecyclerView?)?.visibility = View.GONE
        activity.findCachedViewById(R.id.include_progress_bar)?.visibility = View.VISIBLE
    }

    override fun onNext(isContentAvailable: Boolean) {
        // The list is shown only when the flag is true and installedApps has at least one entry; a
        // true flag with a null or empty list takes the hidden branch.
        if (isContentAvailable && !activity.installedApps.isNullOrEmpty()) {
            ShowExternalPlayerListActivity.setContentVisible(activity, true)
            (activity.findCachedViewById(R.id.recyclerView) as RecyclerView?)?.let {
                RecyclerViewHelper.setupLayout(LinearLayoutManager.VERTICAL, false, it)
            }

            // If the recycler view is not found, the method returns here and no adapter is
            // attached.
            val rv = activity.findCachedViewById(R.id.recyclerView) as RecyclerView? ?: return
            rv.adapter = ExternalPlayerAdapter(activity, activity.installedApps!!, activity)
        } else {
            ShowExternalPlayerListActivity.setContentVisible(activity, false)
        }
    }

    /**
     * An Rx error ends the stream without onComplete, so this branch must hide the progress bar
     * itself as well as the content.
     */
    override fun onError(e: Throwable) {
        e.printStackTrace()
        ShowExternalPlayerListActivity.setContentVisible(activity, false)
        activity.findCachedViewById(R.id.include_progress_bar)?.visibility = View.GONE
    }

    override fun onComplete() {
        // The progress bar is hidden here, on completion or error, not in onNext.
        activity.findCachedViewById(R.id.include_progress_bar)?.visibility = View.GONE
    }
}
