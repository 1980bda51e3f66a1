/*
 * Builds the settings screen. onCreate first applies the theme and inflates the layout. For each
 * control it reads the stored value from AppPrefs.prefs and sets the checkbox, radio button,
 * spinner or text field, and only then attaches the listener object that reacts to later user
 * changes. Every view lookup goes through findCachedView, which records each view it finds in
 * viewCache so later lookups of the same id reuse it. When prefs is null, every read falls back to
 * the default passed to getString, getBoolean or getInt, except the dashboard reads, which fall
 * back to 1. The three dashboard init methods finish the live, series and movie radio groups, and
 * onResume calls loadAds with the two ad containers every time the screen comes back.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.xplay.p2plustv.R

import app.ui.ButtonFocusListener
import app.ui.PlayerUtils
import app.ui.ThemeLocaleHelper
import app.ui.ViewFocusListener

import app.inject.ActionClickListener
import app.inject.AdsLoader
import inject.CastTypeRadioListeners
import inject.DisplayRadioListeners
import inject.EpgTimeShiftListener
import app.inject.GeneralSettingToggleListener
import app.inject.MovieSettingToggleListener
import inject.RadioGroupListeners
import inject.SeriesDashboardRadioListeners
import app.inject.SeriesSettingToggleListener
import app.inject.SettingToggleListener
import app.inject.UserAgentClickListener

import extensions.ViewExtensions

import app.prefs.AppPrefs

/**
 * Settings screen built on AdsLoader, which declares the findCachedView method overridden here and
 * is the class onResume relies on for loadAds.
 */
class SettingActivity : AdsLoader() {

    /**
     * Maps a layout id to the view that findCachedView found for it. Entries are added only for
     * non-null lookups, so an id missing from the layout is never stored and is searched for again
     * on every call.
     */
    @JvmField
    var viewCache = mutableMapOf<Int, View?>()
    /**
     * Passed unchanged to every ViewFocusListener created in onCreate, so changing this value
     * changes the focus behaviour of all ten radio buttons at once.
     */
    @JvmField
    var focusScale = 1.05f

    /**
     * Returns the cached view when present; otherwise it calls findViewById and stores the result
     * only if it is not null. A first call for tv_title searches the layout and fills the map, and
     * every later call for tv_title is a map hit. Because the cache is never cleared, it assumes
     * the content view is set once and not replaced.
     */
    override fun findCachedView(id: Int): View? {
        return viewCache[id] ?: this.findViewById<View>(id)?.also {
            viewCache[id] = it
        }
    }

    /**
     * The order of steps matters here. The layout must be set before any findCachedView call, and
     * each control gets its stored state before its listener is attached, so the programmatic
     * isChecked and setText calls do not reach the listeners.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView, so whatever applyTheme changes is already in place when the
        // layout is inflated.
        ThemeLocaleHelper.applyTheme(this)
        // Every later lookup depends on this layout. Before this call, findViewById finds nothing,
        // and nothing would be cached.
        setContentView(R.layout.activity_setting)

        (findCachedView(R.id.tv_title) as TextView?)?.text = getString(R.string.settings)
        (findCachedView(R.id.constraintLayoutUserAgent) as ConstraintLayout?)?.visibility = View.GONE
        (findCachedView(R.id.checkbox_live_cat) as CheckBox?)?.visibility = View.GONE
        (findCachedView(R.id.checkbox_movie_cat) as CheckBox?)?.visibility = View.GONE
        (findCachedView(R.id.checkbox_series_cat) as CheckBox?)?.visibility = View.GONE


        (findCachedView(R.id.editTextUserAgent) as EditText?)?.setText(AppPrefs.prefs?.getString("userAgent", "Example Viewer") ?: "Example Viewer")
        (findCachedView(R.id.buttonUserAgentSave) as Button?)?.setOnClickListener(UserAgentClickListener(activity = this, actionType = 1))

        // The closed spinner shows the entries of epg_time_shift_array. The when block below picks
        // a position by index, from 0 to 24, so it expects 25 entries in that exact order.
        val adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item,
            resources.getStringArray(R.array.epg_time_shift_array)
        )
        // Open drop-down rows use simple_list_item_1, while the closed spinner keeps
        // simple_spinner_item.
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_1)
        // This is a non-null cast, unlike the nullable casts used elsewhere. The layout must
        // contain a Spinner with this id, or onCreate throws here. For example, a stored "+5"
        // selects index 17. Any string not listed, such as "0", "+13" or the fallback when prefs
        // is null, drops to the else branch and selects 12.
        val spinner: Spinner = findCachedView(R.id.spinner) as Spinner
        spinner.adapter = adapter
        (findCachedView(R.id.spinner) as Spinner?)?.let { timeShiftSpinner ->
            val timeShift = AppPrefs.prefs?.getString("epg_time_shift", "0") ?: "0"
            // Position in epg_time_shift_array: "-12" is first, "0" is in the middle, "+12" is last
            timeShiftSpinner.setSelection(
                when (timeShift) {
                    "-12" -> 0
                    "-11" -> 1
                    "-10" -> 2
                    "-9" -> 3
                    "-8" -> 4
                    "-7" -> 5
                    "-6" -> 6
                    "-5" -> 7
                    "-4" -> 8
                    "-3" -> 9
                    "-2" -> 10
                    "-1" -> 11
                    "+1" -> 13
                    "+2" -> 14
                    "+3" -> 15
                    "+4" -> 16
                    "+5" -> 17
                    "+6" -> 18
                    "+7" -> 19
                    "+8" -> 20
                    "+9" -> 21
                    "+10" -> 22
                    "+11" -> 23
                    "+12" -> 24
                    else -> 12
                }
            )
        }
        // The listener is attached after setSelection has placed the stored offset. It receives
        // the activity itself.
        spinner.onItemSelectedListener = EpgTimeShiftListener(this@SettingActivity)

        // Only the exact string "HH:mm" checks the 24-hour button. Any other stored value checks
        // the 12-hour button. A missing key or a null prefs yields "HH:mm", so 24-hour is the
        // default. The group listener is attached after this choice is made.
        if ((AppPrefs.prefs?.getString("time_format", "HH:mm") ?: "HH:mm") == "HH:mm") {
        (findCachedView(R.id.radio_24) as RadioButton?)?.isChecked = true
  } else {
    (findCachedView(R.id.radio_12) as RadioButton?)?.isChecked = true
  }
  (findCachedView(R.id.radioGroupTimeFormat) as RadioGroup?)?.setOnCheckedChangeListener(DisplayRadioListeners.timeFormatListener)

    (findCachedView(R.id.checkbox_live_cat) as CheckBox?)?.isChecked = AppPrefs.prefs?.getBoolean("live_type", false) ?: false
              (findCachedView(R.id.checkbox_movie_cat) as CheckBox?)?.isChecked = AppPrefs.prefs?.getBoolean("movieType", false) ?: false
  (findCachedView(R.id.checkbox_series_cat) as CheckBox?)?.isChecked = AppPrefs.prefs?.getBoolean("seriesType", false) ?: false
              (findCachedView(R.id.checkbox_channel_last_play) as CheckBox?)?.isChecked = AppPrefs.prefs?.getBoolean("auto_play_live_channel", false) ?: false
    (findCachedView(R.id.checkbox_hide_all_live_cat) as CheckBox?)?.isChecked = AppPrefs.prefs?.getBoolean("hideAllLiveCat", AppPrefs.prefs?.getBoolean("isAppRunningInTv", false) ?: false) ?: false
    (findCachedView(R.id.checkbox_hide_all_movie_cat) as CheckBox?)?.isChecked = AppPrefs.prefs?.getBoolean("hideAllMovieCat", false) ?: false
    (findCachedView(R.id.checkbox_hide_all_Series_cat) as CheckBox?)?.isChecked = AppPrefs.prefs?.getBoolean("hideAllSeriesCat", false) ?: false
              (findCachedView(R.id.checkbox_hide_live_tv) as CheckBox?)?.isChecked = AppPrefs.prefs?.getBoolean("hideLiveTv", false) ?: false
              (findCachedView(R.id.checkboxHideUnCategoryLive) as CheckBox?)?.isChecked = AppPrefs.prefs?.getBoolean("hideUnCategoryLiveEnable", false) ?: false
            (findCachedView(R.id.checkboxHideUnCategoryMovies) as CheckBox?)?.isChecked = AppPrefs.prefs?.getBoolean("hideUnCategoryMovieEnable", false) ?: false
            (findCachedView(R.id.checkboxHideUnCategorySeries) as CheckBox?)?.isChecked = AppPrefs.prefs?.getBoolean("hideUnCategorySeriesEnable", false) ?: false
              (findCachedView(R.id.checkboxRecentWatchLive) as CheckBox?)?.isChecked = AppPrefs.prefs?.getBoolean("hideRecentWatchLive", false) ?: false
              (findCachedView(R.id.checkboxRecentWatchMovie) as CheckBox?)?.isChecked = AppPrefs.prefs?.getBoolean("hideRecentWatchMovie", false) ?: false
              (findCachedView(R.id.checkboxRecentWatchSeries) as CheckBox?)?.isChecked = AppPrefs.prefs?.getBoolean("hideRecentWatchSeries", false) ?: false
              (findCachedView(R.id.checkboxFavLive) as CheckBox?)?.isChecked = AppPrefs.prefs?.getBoolean("hideFavLive", false) ?: false
              (findCachedView(R.id.checkboxFavMovie) as CheckBox?)?.isChecked = AppPrefs.prefs?.getBoolean("hideFavMovie", false) ?: false
              (findCachedView(R.id.checkboxFavSeries) as CheckBox?)?.isChecked = AppPrefs.prefs?.getBoolean("hideFavSeries", false) ?: false
              (findCachedView(R.id.checkboxHideLiveName) as CheckBox?)?.isChecked = AppPrefs.prefs?.getBoolean("isHideLiveName", false) ?: false
              (findCachedView(R.id.checkboxHideMovieName) as CheckBox?)?.isChecked = AppPrefs.prefs?.getBoolean("isHideMovieName", false) ?: false
              (findCachedView(R.id.checkboxHideSeriesName) as CheckBox?)?.isChecked = AppPrefs.prefs?.getBoolean("isHideSeriesName", false) ?: false

        (findCachedView(R.id.checkboxFavLive) as CheckBox?)?.setOnCheckedChangeListener(SettingToggleListener.hideFavLiveListener)
        (findCachedView(R.id.checkboxFavMovie) as CheckBox?)?.setOnCheckedChangeListener(GeneralSettingToggleListener.hideFavMovieToggle)
        (findCachedView(R.id.checkboxFavSeries) as CheckBox?)?.setOnCheckedChangeListener(SettingToggleListener.hideFavSeriesListener)
      (findCachedView(R.id.checkboxHideUnCategoryLive) as CheckBox?)?.setOnCheckedChangeListener(MovieSettingToggleListener.hideUnCategoryLiveEnableToggle)
      (findCachedView(R.id.checkboxHideUnCategoryMovies) as CheckBox?)?.setOnCheckedChangeListener(SeriesSettingToggleListener.hideUnCategoryMovieListener)
    (findCachedView(R.id.checkboxHideUnCategorySeries) as CheckBox?)?.setOnCheckedChangeListener(GeneralSettingToggleListener.hideUnCategorySeriesToggle)
                (findCachedView(R.id.checkboxRecentWatchLive) as CheckBox?)?.setOnCheckedChangeListener(SettingToggleListener.hideRecentWatchLiveListener)
    (findCachedView(R.id.checkboxRecentWatchMovie) as CheckBox?)?.setOnCheckedChangeListener(MovieSettingToggleListener.hideRecentWatchMovieToggle)
    (findCachedView(R.id.checkboxRecentWatchSeries) as CheckBox?)?.setOnCheckedChangeListener(SeriesSettingToggleListener.hideRecentWatchSeriesListener)
        (findCachedView(R.id.checkbox_live_cat) as CheckBox?)?.setOnCheckedChangeListener(GeneralSettingToggleListener.liveTypeToggle)
    (findCachedView(R.id.checkbox_movie_cat) as CheckBox?)?.setOnCheckedChangeListener(MovieSettingToggleListener.movieTypeToggle)
    (findCachedView(R.id.checkbox_series_cat) as CheckBox?)?.setOnCheckedChangeListener(SeriesSettingToggleListener.seriesTypeListener)
                (findCachedView(R.id.checkbox_channel_last_play) as CheckBox?)?.setOnCheckedChangeListener(GeneralSettingToggleListener.autoPlayLiveChannelToggle)
    (findCachedView(R.id.checkbox_hide_all_live_cat) as CheckBox?)?.setOnCheckedChangeListener(SettingToggleListener.hideAllLiveCatListener)
    (findCachedView(R.id.checkbox_hide_all_movie_cat) as CheckBox?)?.setOnCheckedChangeListener(MovieSettingToggleListener.hideAllMovieCatToggle)
    (findCachedView(R.id.checkbox_hide_all_Series_cat) as CheckBox?)?.setOnCheckedChangeListener(SeriesSettingToggleListener.hideAllSeriesCatListener)
                (findCachedView(R.id.checkbox_hide_live_tv) as CheckBox?)?.setOnCheckedChangeListener(GeneralSettingToggleListener.hideLiveTvToggle)
                (findCachedView(R.id.checkboxHideLiveName) as CheckBox?)?.setOnCheckedChangeListener(SettingToggleListener.hideLiveNameListener)
    (findCachedView(R.id.checkboxHideMovieName) as CheckBox?)?.setOnCheckedChangeListener(MovieSettingToggleListener.isHideMovieNameToggle)
    (findCachedView(R.id.checkboxHideSeriesName) as CheckBox?)?.setOnCheckedChangeListener(SeriesSettingToggleListener.isHideSeriesNameListener)


        (findCachedView(R.id.checkboxHideCounts) as CheckBox?)?.setChecked(AppPrefs.prefs?.getBoolean("hideItemCounts", false) ?: false)
        (findCachedView(R.id.checkboxHideCounts) as CheckBox?)?.setOnCheckedChangeListener(SettingToggleListener.hideItemCountsListener)

        (findCachedView(R.id.ivBack) as ImageView?)?.setOnClickListener(UserAgentClickListener(activity = this, actionType = 0))

        // on focus changes
        (findCachedView(R.id.radio_default_cast) as RadioButton?)?.onFocusChangeListener =
            ViewFocusListener(findCachedView(R.id.radio_default_cast), focusScale)

        (findCachedView(R.id.radio_cast_ts) as RadioButton?)?.onFocusChangeListener =
            ViewFocusListener(findCachedView(R.id.radio_cast_ts), focusScale)

        (findCachedView(R.id.radio_cast_m3u8) as RadioButton?)?.onFocusChangeListener =
            ViewFocusListener(findCachedView(R.id.radio_cast_m3u8), focusScale)

      (findCachedView(R.id.radio_default_stream) as RadioButton?)?.onFocusChangeListener =
            ViewFocusListener(findCachedView(R.id.radio_default_stream), focusScale)

        (findCachedView(R.id.radio_ts) as RadioButton?)?.onFocusChangeListener =
            ViewFocusListener(findCachedView(R.id.radio_ts), focusScale)

        (findCachedView(R.id.radio_m3u8) as RadioButton?)?.onFocusChangeListener =
            ViewFocusListener(findCachedView(R.id.radio_m3u8), focusScale)

        // time format
        (findCachedView(R.id.radio_12) as RadioButton?)?.onFocusChangeListener =
            ViewFocusListener(findCachedView(R.id.radio_12), focusScale)

        (findCachedView(R.id.radio_24) as RadioButton?)?.onFocusChangeListener =
            ViewFocusListener(findCachedView(R.id.radio_24), focusScale)

        (findCachedView(R.id.radio_hardware_decode) as RadioButton?)?.onFocusChangeListener =
            ViewFocusListener(findCachedView(R.id.radio_hardware_decode), focusScale)

        (findCachedView(R.id.radio_software_decoder) as RadioButton?)?.onFocusChangeListener =
            ViewFocusListener(findCachedView(R.id.radio_software_decoder), focusScale)

        (findCachedView(R.id.buttonUserAgentSave) as Button?)?.onFocusChangeListener =
            ButtonFocusListener(findCachedView(R.id.buttonUserAgentSave) as Button?, context = this)

      (findCachedView(R.id.checkbox_openSL) as CheckBox?)?.setChecked(AppPrefs.prefs?.getBoolean("OpenSLES", true) ?: true)
      (findCachedView(R.id.checkbox_openGL) as CheckBox?)?.setChecked(AppPrefs.prefs?.getBoolean("openGLPixelFormat", true) ?: true)
      (findCachedView(R.id.checkbox_subtitle) as CheckBox?)?.setChecked(AppPrefs.prefs?.getBoolean("subTitleEnable", false) ?: false)
      (findCachedView(R.id.checkbox_auto_boot) as CheckBox?)?.setChecked(AppPrefs.prefs?.getBoolean("autoBootEnable", false) ?: false)
      (findCachedView(R.id.checkbox_auto_play) as CheckBox?)?.setChecked(AppPrefs.prefs?.getBoolean("auto_play", true) ?: true)
      (findCachedView(R.id.checkbox_parental) as CheckBox?)?.setChecked(AppPrefs.prefs?.getBoolean("hideParentalLockedCat", true) ?: true)
      (findCachedView(R.id.checkbox_auto_update) as CheckBox?)?.setChecked(AppPrefs.prefs?.getBoolean("autoDataUpdateEnable", true) ?: true)

        (findCachedView(R.id.checkbox_openSL) as CheckBox?)?.setOnCheckedChangeListener(SettingToggleListener.openSlesListener)
        (findCachedView(R.id.checkbox_openGL) as CheckBox?)?.setOnCheckedChangeListener(MovieSettingToggleListener.openGlPixelFormatToggle)
        (findCachedView(R.id.checkbox_subtitle) as CheckBox?)?.setOnCheckedChangeListener(SeriesSettingToggleListener.subTitleListener)
        (findCachedView(R.id.checkbox_auto_boot) as CheckBox?)?.setOnCheckedChangeListener(GeneralSettingToggleListener.autoBootToggle)
        (findCachedView(R.id.checkbox_auto_play) as CheckBox?)?.setOnCheckedChangeListener(SettingToggleListener.autoPlayListener)
        (findCachedView(R.id.checkbox_parental) as CheckBox?)?.setOnCheckedChangeListener(MovieSettingToggleListener.hideParentalLockedCatToggle)
        (findCachedView(R.id.checkbox_auto_update) as CheckBox?)?.setOnCheckedChangeListener(SeriesSettingToggleListener.autoDataUpdateListener)

        (findCachedView(R.id.radio_internal) as RadioButton).text = "${getString(R.string.epg)} ${getString(R.string.internal)}"
        (findCachedView(R.id.radio_external) as RadioButton).text = "${getString(R.string.epg)} ${getString(R.string.external)}"

        // external_epg defaults to true, so a fresh install or a null prefs shows the external
        // source as selected. Both buttons are set explicitly in each branch, so exactly one of
        // them ends up checked before epgSourceListener is attached.
        if (AppPrefs.prefs?.getBoolean("external_epg", true) ?: true) {
      (findCachedView(R.id.radio_internal) as RadioButton?)?.isChecked = false
      (findCachedView(R.id.radio_external) as RadioButton?)?.isChecked = true
        } else {
      (findCachedView(R.id.radio_internal) as RadioButton?)?.isChecked = true
      (findCachedView(R.id.radio_external) as RadioButton?)?.isChecked = false
        }

      (findCachedView(R.id.radioGroupEPG) as RadioGroup?)?.setOnCheckedChangeListener(RadioGroupListeners.epgSourceListener)

        (findCachedView(R.id.checkboxEpgEnableHide) as CheckBox?)?.isChecked = AppPrefs.prefs?.getBoolean("hideEpg", false) ?: false
        (findCachedView(R.id.checkboxEpgEnableHide) as CheckBox?)?.setOnCheckedChangeListener(SeriesSettingToggleListener.hideEpgListener)

        (findCachedView(R.id.checkboxEpgProgressBar) as CheckBox?)?.isChecked = AppPrefs.prefs?.getBoolean("hideEpgProgressbar", true) ?: true
        (findCachedView(R.id.checkboxEpgProgressBar) as CheckBox?)?.setOnCheckedChangeListener(GeneralSettingToggleListener.hideEpgProgressbarToggle)

        (findCachedView(R.id.editTextEpgUrl) as EditText?)?.setText(AppPrefs.prefs?.getString("epg_url", "") ?: "")
        (findCachedView(R.id.buttonSaveEPG) as Button?)?.onFocusChangeListener =
            ButtonFocusListener(findCachedView(R.id.buttonSaveEPG) as Button?, context = this)

        // The save button gets its ActionClickListener only in the enabled branch. When the EPG
        // URL feature is off, the label and the URL row are set to GONE and the button has no
        // click handler. Its focus listener is set above in both cases.
        if (PlayerUtils.isEpgUrlEnabled()) {
            (findCachedView(R.id.buttonSaveEPG) as Button?)?.setOnClickListener(ActionClickListener(this, 7))
            (findCachedView(R.id.textEpgUrl) as TextView?)?.visibility = View.VISIBLE
            (findCachedView(R.id.llEPGUrl) as LinearLayout?)?.visibility = View.VISIBLE
        } else {
            (findCachedView(R.id.textEpgUrl) as TextView?)?.visibility = View.GONE
            (findCachedView(R.id.llEPGUrl) as LinearLayout?)?.visibility = View.GONE
        }

        (findCachedView(R.id.checkboxResumeStartOver) as CheckBox?)?.isChecked = AppPrefs.prefs?.getBoolean("resumeEnable", true) ?: true
        (findCachedView(R.id.checkboxResumeStartOver) as CheckBox?)?.setOnCheckedChangeListener(SeriesSettingToggleListener.resumeListener)

        // This value defaults to ".m3u8", so an unset key checks radio_cast_m3u8. Only ".ts" and
        // ".m3u8" map to their own buttons; any other stored string checks radio_default_cast. The
        // live stream format below uses a different default.
        val castLiveFormat = AppPrefs.prefs?.getString("cast_live_format", ".m3u8") ?: ".m3u8"
        if (castLiveFormat == ".ts") {
            (findCachedView(R.id.radio_cast_ts) as RadioButton?)?.isChecked = true
        } else if (castLiveFormat == ".m3u8") {
            (findCachedView(R.id.radio_cast_m3u8) as RadioButton?)?.isChecked = true
        } else {
            (findCachedView(R.id.radio_default_cast) as RadioButton?)?.isChecked = true
        }

        (findCachedView(R.id.radioCastGroup) as RadioGroup?)?.setOnCheckedChangeListener(RadioGroupListeners.castFormatListener)

        (findCachedView(R.id.radioChromeCastOnly) as RadioButton?)?.isChecked = AppPrefs.prefs?.getBoolean("castType", true) ?: true

        (findCachedView(R.id.radioOtherCast) as RadioButton?)?.isChecked = !(AppPrefs.prefs?.getBoolean("castType", true) ?: true)

        (findCachedView(R.id.radioCastType) as RadioGroup?)?.setOnCheckedChangeListener(CastTypeRadioListeners.castTypeListener)

        (findCachedView(R.id.checkboxCastRedirection) as CheckBox?)?.isChecked = AppPrefs.prefs?.getBoolean("isRedirectionCastEnable", false)?:false
        (findCachedView(R.id.checkboxCastRedirection) as CheckBox?)?.setOnCheckedChangeListener(GeneralSettingToggleListener.redirectionCastToggle)

        (findCachedView(R.id.selectCastTypeText) as TextView?)?.visibility = View.GONE
      (findCachedView(R.id.radioCastType) as RadioGroup?)?.visibility = View.GONE

        (findCachedView(R.id.llStreamFormat) as LinearLayout?)?.let { ViewExtensions.setVisible(it, true) }
        // Unlike the cast format, this value defaults to an empty string. An unset key therefore
        // checks radio_default_stream, while ".ts" checks radio_ts and ".m3u8" checks radio_m3u8.
        val liveFormat = AppPrefs.prefs?.getString("live_format", "") ?: ""
        if (liveFormat == ".ts") {

            (findCachedView(R.id.radio_ts) as RadioButton?)?.isChecked = true

        } else if (liveFormat == ".m3u8") {

            (findCachedView(R.id.radio_m3u8) as RadioButton?)?.isChecked = true

        } else {
            (findCachedView(R.id.radio_default_stream) as RadioButton?)?.isChecked = true
        }

        (findCachedView(R.id.radioGroupStreamFormat) as RadioGroup?)?.setOnCheckedChangeListener(RadioGroupListeners.streamFormatListener)

        // A stored true, the default, means hardware decoding. False checks the software decoder
        // button instead.
        if (AppPrefs.prefs?.getBoolean("decoder", true) ?: true) {
            (findCachedView(R.id.radio_hardware_decode) as RadioButton?)?.isChecked = true
        } else {
            (findCachedView(R.id.radio_software_decoder) as RadioButton?)?.isChecked = true
        }

        (findCachedView(R.id.radioGroupDecoder) as RadioGroup?)?.setOnCheckedChangeListener(RadioGroupListeners.decoderListener)

        // These calls run after everything above, including the call that passes llStreamFormat to
        // ViewExtensions.setVisible with true. When hideLiveTv is set, initLiveDashboard hides
        // that row, and it stays hidden only because it runs afterwards.
        initLiveDashboard()
        initSeriesDashboard()
        initMovieDashboard()
    }

    /**
     * Picks the live dashboard radio and may hide the live-specific sections. With prefs present
     * and no stored value, the default is 2 on TV and 3 elsewhere. A null prefs gives 1.
     */
    fun initLiveDashboard() {

        // Dashboard view: 1 = horizontally, 2 = vertically, 3 = only categories
        val selectedId = AppPrefs.prefs?.getInt(
            "liveDashboardView",
            if (AppPrefs.prefs?.getBoolean("isAppRunningInTv", false) == true) 2 else 3
        ) ?: 1

        // Any value other than 2 or 3 falls to the horizontal button. A stored 5 and the
        // null-prefs fallback of 1 both end there.
        when (selectedId) {
            2 -> (findCachedView(R.id.radioLiveVertically) as RadioButton?)?.isChecked = true
            3 -> (findCachedView(R.id.radioLiveOnlyCat) as RadioButton?)?.isChecked = true
            else -> (findCachedView(R.id.radioLiveHorizontally) as RadioButton?)?.isChecked = true
        }

        (findCachedView(R.id.radioLiveDashboard) as RadioGroup?)?.setOnCheckedChangeListener(DisplayRadioListeners.liveDashboardListener)

        // Hide Live If Hide Live TV Enable
      if (AppPrefs.prefs?.getBoolean("hideLiveTv", false) == true) {
        (findCachedView(R.id.llStreamFormat) as LinearLayout?)?.visibility = View.GONE
        (findCachedView(R.id.llChromeCastStreamFormat) as LinearLayout?)?.visibility = View.GONE
        (findCachedView(R.id.epgLayout) as ConstraintLayout?)?.visibility = View.GONE
      }


    }

    /**
     * Same pattern as the live dashboard, but the non-TV default is 1 instead of 3. A phone with
     * no stored value therefore starts on the horizontal button.
     */
    fun initMovieDashboard() {

        // A TV with no stored movieDashboardContentView gets 2, and the when block checks
        // radioMovieVertically.
        val selectedId = AppPrefs.prefs?.getInt(
            "movieDashboardContentView",
            if (AppPrefs.prefs?.getBoolean("isAppRunningInTv", false) == true) 2 else 1
        ) ?: 1

        // Values other than 2 or 3 select radioMovieHorizontally.
        when (selectedId) {
            2 -> (findCachedView(R.id.radioMovieVertically) as RadioButton?)?.isChecked = true
            3 -> (findCachedView(R.id.radioMovieOnlyCat) as RadioButton?)?.isChecked = true
            else -> (findCachedView(R.id.radioMovieHorizontally) as RadioButton?)?.isChecked = true
        }

        (findCachedView(R.id.radioMovieDashboard) as RadioGroup?)?.setOnCheckedChangeListener(DisplayRadioListeners.movieDashboardListener)
    }

    /**
     * Mirrors initMovieDashboard with the series key and series buttons. Its listener comes from
     * SeriesDashboardRadioListeners rather than DisplayRadioListeners.
     */
    fun initSeriesDashboard() {
        // Defaults follow the movie dashboard: 2 on TV, 1 elsewhere, and 1 when prefs is null.
        val selectedId = AppPrefs.prefs?.getInt(
            "seriesDashboardContentView",
            if (AppPrefs.prefs?.getBoolean("isAppRunningInTv", false) == true) 2 else 1
        ) ?: 1


        // Unknown values, such as 0 or 4, select radioSeriesHorizontally.
        when (selectedId) {
            2 -> (findCachedView(R.id.radioSeriesVertically) as RadioButton?)?.isChecked = true
            3 -> (findCachedView(R.id.radioSeriesOnlyCat) as RadioButton?)?.isChecked = true
            else -> (findCachedView(R.id.radioSeriesHorizontally) as RadioButton?)?.isChecked = true
        }

        (findCachedView(R.id.radioSeriesDashboard) as RadioGroup?)?.setOnCheckedChangeListener(SeriesDashboardRadioListeners.seriesDashboardListener)
    }

    /**
     * Ads are requested on every resume, not just once in onCreate. That includes returning to
     * this screen from another one. Both containers come from findCachedView, so either may be
     * null if the layout lacks that id.
     */
    override fun onResume() {
        // The superclass onResume runs first, before any ads are requested.
        super.onResume()
        // rl_ads and rl_ads2 are passed in that order as the two containers.
        loadAds(
            findCachedView(R.id.rl_ads) as RelativeLayout?,
            findCachedView(R.id.rl_ads2) as RelativeLayout?
        )
    }
}
