/*
 * Gson shape of the app-update reply, keeping only its dns field.
 */
package com.velbevel.devplayer.models

import com.google.gson.annotations.SerializedName

class AppUpdateModel {
    /** Server base URLs, comma separated */
    @SerializedName("dns")
    var dns: String? = null
}
