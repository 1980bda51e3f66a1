/*
 * Queries the package manager for apps that can view a video, stores them in installedApps, and
 * reports through ExternalPlayerListObserver whether any were found. setContentVisible swaps
 * between the list and the no-data view. Picking a player inserts it into the external player
 * database and closes the screen.
 */
package com.velbevel.devplayer.activities

import adapters.ExternalPlayerAdapter
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.database.ExternalPlayerDatabase
import app.inject.ExternalPlayerListObserver
import com.velbevel.devplayer.models.ExternalPlayerModelClass
import com.xplay.p2plustv.R
import io.reactivex.rxjava3.core.Observable

/** Lists the installed apps that play video; picking one adds it to the external players. */
class ShowExternalPlayerListActivity : AppCompatActivity(), ExternalPlayerAdapter.OnPlayerClick {
    var installedApps: ArrayList<ExternalPlayerModelClass>? = null

    companion object {
        @JvmStatic
        fun setContentVisible(activity: ShowExternalPlayerListActivity, visible: Boolean) {
            // Safe calls skip a view the layout lacks.
            activity.findCachedViewById(R.id.recyclerView)?.visibility = if (visible) View.VISIBLE else View.GONE
            activity.findCachedViewById(R.id.includeNoDataLayout)?.visibility = if (visible) View.GONE else View.VISIBLE
        }
    }

    fun findCachedViewById(id: Int): View? = findViewById(id)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_external_player_list)
        // With no scheduler given, the callable runs inside subscribe, on the main thread during
        // onCreate.
        Observable.fromCallable {
            val video = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("http://127.0.0.1/a.mp4"), "video/*")
            installedApps = ArrayList(packageManager.queryIntentActivities(video, 0).map {
                ExternalPlayerModelClass().apply {
                    appName = it.loadLabel(packageManager).toString()
                    packageName = it.activityInfo.packageName
                }
            })
            // True when at least one app was found; an empty result gives false.
            installedApps!!.isNotEmpty()
        }.subscribe(ExternalPlayerListObserver(this))
    }

    override fun onPlayerClick(model: ExternalPlayerModelClass) {
        ExternalPlayerDatabase(this).insert(model)
        finish()
    }
}
