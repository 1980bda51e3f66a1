/*
 * Extension properties on any Activity that look up views of activity_series_detail by id, each
 * named after its id and typed as its view class. Every read calls findViewById again, with no
 * caching. A property is therefore null before setContentView or when the current layout lacks the
 * id. Callers use safe calls for this reason, as LoadingObserver and ReadMoreSpan do.
 */
package kotlinx.android.synthetic.main.activity_series_detail

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.xplay.p2plustv.R
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator

// The views of activity_series_detail by id, as the removed Kotlin Android Extensions gave them.
val Activity.tvCurrentEpisodeName get() = findViewById<TextView>(R.id.tvCurrentEpisodeName)
val Activity.tv_no_data_found get() = findViewById<TextView>(R.id.tv_no_data_found)
val Activity.tv_director get() = findViewById<TextView>(R.id.tv_director)
val Activity.tv_release_date get() = findViewById<TextView>(R.id.tv_release_date)
val Activity.tv_genre get() = findViewById<TextView>(R.id.tv_genre)
val Activity.tv_cast get() = findViewById<TextView>(R.id.tv_cast)
/**
 * ReadMoreSpan writes the whole plot through this property.
 */
val Activity.tv_description get() = findViewById<TextView>(R.id.tv_description)
val Activity.tv_series_name get() = findViewById<TextView>(R.id.tv_series_name)
val Activity.tv_season_title get() = findViewById<TextView>(R.id.tv_season_title)
val Activity.tv_favourite get() = findViewById<TextView>(R.id.tv_favourite)
/**
 * The ll_ properties are all typed LinearLayout, so callers get its members without a cast.
 */
val Activity.ll_duration get() = findViewById<LinearLayout>(R.id.ll_duration)
val Activity.ll_director get() = findViewById<LinearLayout>(R.id.ll_director)
val Activity.ll_rating get() = findViewById<LinearLayout>(R.id.ll_rating)
val Activity.ll_release_date get() = findViewById<LinearLayout>(R.id.ll_release_date)
val Activity.ll_genre get() = findViewById<LinearLayout>(R.id.ll_genre)
val Activity.ll_cast get() = findViewById<LinearLayout>(R.id.ll_cast)
val Activity.ll_watch_tailler get() = findViewById<LinearLayout>(R.id.ll_watch_tailler)
val Activity.ll_description get() = findViewById<LinearLayout>(R.id.ll_description)
val Activity.ll_add_playlist get() = findViewById<LinearLayout>(R.id.ll_add_playlist)
val Activity.ll_heart_favourite get() = findViewById<LinearLayout>(R.id.ll_heart_favourite)
val Activity.ll_season_title get() = findViewById<LinearLayout>(R.id.ll_season_title)
val Activity.ll_play get() = findViewById<LinearLayout>(R.id.ll_play)
val Activity.ll_season_focus get() = findViewById<LinearLayout>(R.id.ll_season_focus)
val Activity.ll_info get() = findViewById<LinearLayout>(R.id.ll_info)
val Activity.rl_videolayout get() = findViewById<RelativeLayout>(R.id.rl_videolayout)
val Activity.rl_shadow get() = findViewById<RelativeLayout>(R.id.rl_shadow)
/**
 * Typed as plain View, which is enough for the visibility toggling LoadingObserver does.
 */
val Activity.include_progress_bar get() = findViewById<View>(R.id.include_progress_bar)
val Activity.rl_side_shadow get() = findViewById<View>(R.id.rl_side_shadow)
val Activity.ll_progress get() = findViewById<View>(R.id.ll_progress)
val Activity.iv_down get() = findViewById<ImageView>(R.id.iv_down)
val Activity.iv_play get() = findViewById<ImageView>(R.id.iv_play)
/**
 * ivBack, like tvCurrentEpisodeName, keeps the camel-case id it mirrors.
 */
val Activity.ivBack get() = findViewById<ImageView>(R.id.ivBack)
/**
 * Typed RatingBar, so callers can set its rating directly.
 */
val Activity.ratingBar get() = findViewById<RatingBar>(R.id.ratingBar)
/**
 * This ViewPager accepts a ViewPager.PageTransformer such as DepthPageTransformer.
 */
val Activity.viewPager get() = findViewById<ViewPager>(R.id.viewPager)
/**
 * A RecyclerView shows no rows until it has a layout manager, which RecyclerViewHelper.setupLayout
 * can set.
 */
val Activity.recyclerView get() = findViewById<RecyclerView>(R.id.recyclerView)
val Activity.indicator get() = findViewById<ScrollingPagerIndicator>(R.id.indicator)
