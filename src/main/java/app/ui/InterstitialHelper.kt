/*
 * show accepts an activity and returns at once without doing anything.
 */
package app.ui

import android.app.Activity

// Stand-in for the interstitial ad: no ad SDK is used, so it shows nothing.
object InterstitialHelper {
    fun show(activity: Activity) {}
}
