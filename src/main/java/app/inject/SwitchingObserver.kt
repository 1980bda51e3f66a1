/*
 * Serves as one LiveData observer for several screens and also as a jsoup text collector, with
 * kind choosing how target and each emitted value are cast and applied. Kinds 0 to 8 handle
 * backup, import, EPG import, movie detail, multi-user, series detail, stream list, fab progress
 * and loading state, and any other kind updates a StreamListFragment. Most branches cast the
 * value, so a value whose type does not match the kind fails with a ClassCastException. As a
 * NodeVisitor, target must be a StringBuilder that head fills during traversal.
 */
package app.inject

import android.app.Activity
import android.content.Intent
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.lifecycle.Observer
import com.velbevel.devplayer.activities.AppActivity
import com.velbevel.devplayer.activities.BackUpActivity
import com.velbevel.devplayer.activities.DashboardActivity
import com.velbevel.devplayer.activities.ImportActivity
import com.velbevel.devplayer.activities.ImportEPGActivity
import com.velbevel.devplayer.activities.MovieDetailActivity
import com.velbevel.devplayer.activities.MultiUserActivity
import com.velbevel.devplayer.activities.SeriesDetailActivity
import com.velbevel.devplayer.activities.StreamActivity
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.utils.fabbutton.FabButton
import com.xplay.p2plustv.R
import androidx.core.content.ContextCompat
import extensions.gone
import extensions.visible
import fragments.FabProgressFragment
import fragments.LoadingStateFragment
import app.search.ui.StreamListFragment
import app.ui.AppFlags
import app.ui.PlayerUtils
import helpers.ProgressDialogHelper
import app.ui.ToastFactory
import java.util.ArrayList
import org.jsoup.nodes.TextNode
import org.jsoup.nodes.Node
import org.jsoup.select.NodeVisitor
import app.prefs.AppPrefs

// kind selects which screen this observer serves; as a NodeVisitor the target is a StringBuilder
class SwitchingObserver(
    val target: Any,
    val kind: Int
) : Observer<Any?>, NodeVisitor {

    /**
     * Only kind decides the branch; each branch casts target and value itself, so a mismatched
     * pairing fails at the cast instead of being skipped.
     */
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                val act = target as BackUpActivity
                val isSuccess = value as Boolean

                // The dialog is hidden on both success and failure, before deciding whether to
                // leave the screen.
                ProgressDialogHelper.hide()

                // The backup screen closes with RESULT_OK only on success and only when keepOpen
                // is false; otherwise it stays open.
                if (!act.keepOpen && isSuccess) {
                    act.setResult(Activity.RESULT_OK, Intent())
                    act.finish()
                }
            }
            1 -> {
                val act = target as ImportActivity
                val isSuccess = value as Boolean

                // A false value does nothing: there is no toast, no navigation, and the import
                // screen stays open.
                if (isSuccess) {
                    // The refreshType prefix picks the outcome: movie-only and series-only
                    // refreshes get their own toast, the already-loaded case and a zero
                    // updateCount only log, and anything else shows an update toast chosen by
                    // hideLiveTv.
                    if (act.refreshType != null && act.refreshType!!.startsWith(" drop only movie")) {
                        ToastFactory.create(AppActivity.getAppContext(), act.getString(R.string.refresh_movie_successfully), 2000, 1).show()
                    } else if (act.refreshType != null && act.refreshType!!.startsWith("drop only series")) {
                        ToastFactory.create(AppActivity.getAppContext(), act.getString(R.string.refresh_series_successfully), 2000, 1).show()
                    } else if (act.refreshType != null && act.refreshType!!.startsWith("already data loaded")) {
                        Log.i("ImportActivity", "")
                    } else if (act.getImportViewModel().updateCount == 0) {
                        Log.i("ImportActivity", "")
                    } else {
                        // When prefs are unavailable, hideLiveTv counts as false, so the full
                        // movie-and-series message is shown.
                        if (AppPrefs.prefs?.getBoolean("hideLiveTv", false) ?: false) {
                            ToastFactory.create(AppActivity.getAppContext(), act.getString(R.string.only_movie_series_update_messages), 2000, 1).show()
                        } else {
                            ToastFactory.create(AppActivity.getAppContext(), act.getString(R.string.movie_series_update_message), 2000, 1).show()
                        }
                    }

                    // The EPG import screen opens only when epg_api_status is off and external_epg
                    // is on; with both keys unset, or prefs null, this is true.
                    val isExt = (!(AppPrefs.prefs?.getBoolean("epg_api_status", false) ?: false)) &&
                            (AppPrefs.prefs?.getBoolean("external_epg", true) ?: true)
                    if (isExt) {
                        act.startActivity(Intent(act, ImportEPGActivity::class.java))
                    } else {
                        act.startActivity(Intent(act, DashboardActivity::class.java))
                    }

                    // Finishing after starting the next screen removes the import screen from the
                    // back stack.
                    act.finish()
                }
            }
            2 -> {
                val act = target as ImportEPGActivity

                // The emitted value is not read; any emission switches the EPG screen to its
                // saving state by hiding the ads block and rewriting both status texts.
                act.findCachedViewById(R.id.rl_ads)?.visibility = View.GONE

                (act.findCachedViewById(R.id.tvEPGStatus) as TextView?)?.text = act.getString(R.string.saving)
                // Joins the now, EPG and saving strings with spaces, then adds a line break and
                // the please-wait text.
                val updateMessage = act.getString(R.string.now) + " " +
                        act.getString(R.string.epg) + " " +
                        act.getString(R.string.saving) + " \n" +
                        act.getString(R.string.please_wait)
                (act.findCachedViewById(R.id.tvImportingStreams) as TextView?)?.text = updateMessage
            }
            3 -> {
                val act = target as MovieDetailActivity
                // A null model means no details were loaded and leads to the not-found branch
                // below.
                val data = value as StreamDataModel?

                act.findCachedViewById(R.id.progress)?.gone()
                act.findCachedViewById(R.id.ll_inner_detail)?.visible()

                if (data != null) {
                    // The trailer key from the loaded details overwrites the one on the activity's
                    // streamModel, if that model exists.
                    act.streamModel?.youtubeTrailer = data.youtubeTrailer

                    try {
                        // Each optional field fills its text view when non-empty; when it is null
                        // or empty, the elvis branch hides the whole row, so no blank labels are
                        // shown.
                        data.director?.takeIf { it.isNotEmpty() }?.let {
                            (act.findCachedViewById(R.id.tv_director) as TextView?)?.text = data.director
                        } ?: act.findCachedViewById(R.id.ll_director)?.gone()

                        data.duration?.takeIf { it.isNotEmpty() }?.let {
                            (act.findCachedViewById(R.id.tv_duration) as TextView?)?.text = data.duration
                        } ?: act.findCachedViewById(R.id.ll_duration)?.gone()

                        data.rating?.takeIf { it.isNotEmpty() }?.let {
                            // Commas become dots so a value such as 7,5 reads as 7.5. The parsed
                            // score is halved, so if parseRating yields 7.5 the bar shows 3.75.
                            val ratingString = it.let { r -> if (r.contains(",")) r.replace(",", ".") else r }
                            (act.findCachedViewById(R.id.ratingBar) as RatingBar?)?.rating =
                                (PlayerUtils.parseRating(ratingString) / 2)
                        } ?: act.findCachedViewById(R.id.ll_rating)?.gone()

                        data.releaseDate?.takeIf { it.isNotEmpty() }?.let {
                            (act.findCachedViewById(R.id.tv_release_date) as TextView?)?.text = data.releaseDate
                        } ?: act.findCachedViewById(R.id.ll_release_date)?.gone()

                        data.genre?.takeIf { it.isNotEmpty() }?.let {
                            (act.findCachedViewById(R.id.tv_genre) as TextView?)?.text = data.genre
                        } ?: act.findCachedViewById(R.id.ll_genre)?.gone()

                        data.cast?.takeIf { it.isNotEmpty() }?.let {
                            (act.findCachedViewById(R.id.tv_cast) as TextView?)?.text = data.cast
                        } ?: act.findCachedViewById(R.id.ll_cast)?.gone()

                        // The trailer row is visible only when a trailer key is present and hidden
                        // otherwise.
                        data.youtubeTrailer?.takeIf { it.isNotEmpty() }?.let {
                            act.findCachedViewById(R.id.ll_watch_tailler)?.visible()
                        } ?: act.findCachedViewById(R.id.ll_watch_tailler)?.gone()

                        // A comma-separated backdropPath replaces imageUrls with a new list of its
                        // parts, and the cover and icon are appended after it. For example,
                        // a.jpg,b.jpg plus cover c.jpg gives a.jpg, b.jpg, c.jpg. Without a
                        // backdropPath, the existing list is kept and only appended to.
                        data.backdropPath?.takeIf { it.isNotEmpty() }?.let {
                            act.imageUrls.clear()
                            val parts = it.split(",".toRegex()).toTypedArray()
                            act.imageUrls = ArrayList(listOf(*parts))
                        }

                        data.coverBig.takeIf { !it.isNullOrEmpty() }?.let { act.imageUrls.add(it) }
                        data.streamIcon?.takeIf { it.isNotEmpty() }?.let { act.imageUrls.add(it) }

                        // The pager is built only after imageUrls is complete, so it receives the
                        // backdrops, the cover and the icon.
                        act.setupImagePager()
                        act.findCachedViewById(R.id.ll_inner_detail)?.visible()
                        act.findCachedViewById(R.id.progress)?.gone()

                        // The description takes priority; the plot is used only when the
                        // description is null or empty.
                        var text = data.description
                        if (text.isNullOrEmpty()) {
                            val plot = data.plot
                            if (!plot.isNullOrEmpty()) {
                                text = plot
                            }
                        }

                        if (!text.isNullOrEmpty()) {
                            (act.findCachedViewById(R.id.tv_description) as TextView?)?.text = text
                            // Text over 160 characters is cut to 160 plus an ellipsis and followed
                            // by a view-more link, which keeps the full text in ViewMoreClickSpan.
                            if (text.length > 160) {
                                val s = text.substring(0, 160) + "..."
                                val finalValue = s + "view more"
                                val ss = SpannableString(finalValue)
                                val clickSpan = ViewMoreClickSpan(text, act, ss)
                                // The span starts at 163 because the prefix is 160 characters plus
                                // three dots. For a 200-character text, finalValue has 172
                                // characters, and both spans cover 163 to 172, exactly the
                                // view-more suffix.
                                ss.setSpan(
                                    clickSpan,
                                    163,
                                    163 + "view more".length,
                                    android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                )

                                // The same range gets the accent colour; the LinkMovementMethod
                                // set afterwards is what lets the click span receive taps.
                                val color = ContextCompat.getColor(act, R.color.colorAccent)
                                ss.setSpan(
                                    ForegroundColorSpan(color),
                                    163,
                                    163 + "view more".length,
                                    android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                )

                                (act.findCachedViewById(R.id.tv_description) as TextView?)?.text = ss
                                (act.findCachedViewById(R.id.tv_description) as TextView?)
                                    ?.movementMethod = LinkMovementMethod.getInstance()
                            } else {
                                (act.findCachedViewById(R.id.tv_description) as TextView?)?.text = text
                            }
                        } else {
                            // With neither a description nor a plot, the whole description row is
                            // hidden.
                            act.findCachedViewById(R.id.ll_description)?.gone()
                        }
                    } catch (e: Exception) {
                        // Any exception while filling the views is logged, and fields not yet
                        // reached keep their previous state, so a partly filled detail view can
                        // remain on screen.
                        e.printStackTrace()
                    }
                } else {
                    // When there is no data, the not-found text is shown and both the detail block
                    // and the spinner are hidden.
                    act.findCachedViewById(R.id.tv_no_Detail_found)?.visible()
                    act.findCachedViewById(R.id.ll_inner_detail)?.gone()
                    act.findCachedViewById(R.id.progress)?.gone()
                }
            }
            4 -> {
                val act = target as MultiUserActivity
                val show = value as Boolean
                // true shows the progress dialog over the multi-user screen, and false hides it.
                if (show) ProgressDialogHelper.show(act) else ProgressDialogHelper.hide()
            }
            5 -> {
                val act = target as SeriesDetailActivity
                // A null or empty season list only shows the no-data text; otherwise the shared
                // flags are updated before the seasons are set up.
                val seasons = value as ArrayList<EpisodeSeasonModel>?

                if (!seasons.isNullOrEmpty()) {
                    AppFlags.isSeriesLoaded = true
                    // AppFlags is global state read elsewhere; the id falls back to an empty
                    // string when streamData or its seriesId is null.
                    AppFlags.loadedSeriesId = act.streamData?.seriesId ?: ""
                    act.setupSeasons(seasons)
                    act.findCachedViewById(R.id.tv_no_data_found)?.gone()
                } else {
                    act.findCachedViewById(R.id.tv_no_data_found)?.visible()
                }
            }
            6 -> {
                val act = target as StreamActivity
                // The list goes to the adapter as is, null included; nothing happens if the
                // adapter does not exist yet.
                val updatedList = value as java.util.ArrayList<*>?
                act.streamAdapter?.updateList(updatedList)
            }
            7 -> {
                val fr = target as FabProgressFragment
                // The value must be a Float and is passed straight to the fab button's progress.
                val progressValue = value as Float
                (fr.findCachedViewById(R.id.fabButton) as FabButton?)?.setProgress(progressValue)
            }
            8 -> {
                val fr = target as LoadingStateFragment
                val isBusy = value as Boolean
                // Busy shows the dialog only while the fragment is attached to an activity; not
                // busy always hides it.
                if (isBusy) {
                    fr.activity?.let { ProgressDialogHelper.show(it) }
                } else {
                    ProgressDialogHelper.hide()
                }
            }
            else -> {
                // Every kind not matched above, negative ones included, is handled as a stream
                // list fragment update.
                val fr = target as StreamListFragment
                val updatedList = value as java.util.ArrayList<*>?
                fr.listAdapter?.updateList(updatedList)
            }
        }
    }

    /**
     * Text nodes add their whole text and br elements add a newline; every other node adds
     * nothing, so tags are dropped while traversal still reaches their children.
     */
    override fun head(node: Node, depth: Int) {
        (target as StringBuilder).append(if (node is TextNode) node.wholeText else if (node.nodeName() == "br") "\n" else "")
    }

    /**
     * Nothing is appended on leaving a node, so block elements other than br produce no line
     * break.
     */
    override fun tail(node: Node, depth: Int) {
        super.tail(node, depth)
    }
}
