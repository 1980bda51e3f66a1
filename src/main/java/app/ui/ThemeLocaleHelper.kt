/*
 * Turns the stored theme number and language code from AppPrefs into resources: a shadow drawable,
 * an activity theme style, a locale pushed into the activity and application configurations, and
 * an English display name for a language code. Theme lookups fall back to 4 when the preference or
 * the prefs object is missing, and the language falls back to "pt".
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat.getDrawable
import app.prefs.AppPrefs
import com.xplay.p2plustv.R
import java.util.Locale

object ThemeLocaleHelper {

    fun getThemeShadow(context: Context): Drawable? {
        // Values outside 1–5 map to the first theme's shadow; 5 uses the same drawable as 4.
        val theme: Int = AppPrefs.prefs?.getInt("themes", 4) ?: 4
        return when (theme) {
            1 -> getDrawable(context, R.drawable.theme_one_shadow)
            2 -> getDrawable(context, R.drawable.theme_two_shadow)
            3 -> getDrawable(context, R.drawable.theme_three_shadow)
            4 -> getDrawable(context, R.drawable.theme_four_shadow)
            5 -> getDrawable(context, R.drawable.theme_four_shadow)
            else -> getDrawable(context, R.drawable.theme_one_shadow) }
    }

    /**
     * Activity.setTheme only affects views inflated afterwards, so this must run before
     * setContentView.
     */
    fun applyTheme(activity: Activity) {
        val theme: Int = AppPrefs.prefs?.getInt("themes", 4) ?: 4
        when (theme) {
            1 -> activity.setTheme(R.style.AppTheme)
            2 -> activity.setTheme(R.style.AppTheme_Theme2)
            3 -> activity.setTheme(R.style.AppTheme_Theme3)
            4 -> activity.setTheme(R.style.AppTheme_Theme4)
            5 -> activity.setTheme(R.style.AppTheme_Theme5)
            else -> activity.setTheme(R.style.AppTheme)
        }
    }

    fun applyLocale(context: Context?) {

        val language: String = AppPrefs.prefs?.getString("language", "pt") ?: "pt"
        val locale = Locale(language)

        val configuration = Configuration()
        configuration.locale = locale
        val resource: Resources = context!!.resources
        val appResources: Resources = context.applicationContext.resources
        // Changing the JVM default locale also affects locale-dependent formatting such as
        // String.format across the process.
        Locale.setDefault(locale)

        resource.updateConfiguration(configuration, resource.displayMetrics)
        // Gives application resources the same locale so strings read through the application
        // context match; it reuses the activity's display metrics.
        appResources.updateConfiguration(configuration, resource.displayMetrics)

        val localeConfiguration = resource.configuration
        localeConfiguration.setLocale(locale)

        context.applicationContext.createConfigurationContext(localeConfiguration)
        context.createConfigurationContext(localeConfiguration)
    }

    /**
     * Codes not listed, e.g. "ja" or "en", fall back to "English".
     */
    fun languageName(code: String): String {
        return when (code) {
            "ar" -> "Arabic"
            "el" -> "Greek"
            "fi" -> "Finnish"
            "fr" -> "French"
            "de" -> "German"
            "pt" -> "Portuguese"
            "hi" -> "Hindi"
            "it" -> "Italian"
            "es" -> "Spanish"
            "pl" -> "Polish"
            "ro" -> "Romanian"
            "sv" -> "Swedish"
            "tr" -> "Turkish"
            else -> {
                "English" } }
    }

}
