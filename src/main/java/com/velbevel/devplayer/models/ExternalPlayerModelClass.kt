/*
 * The name and package of one external player app, as Gson reads them.
 */
package com.velbevel.devplayer.models

import com.google.gson.annotations.SerializedName

class ExternalPlayerModelClass {
    @SerializedName("app_name")
    var appName: String? = null

    @SerializedName("package_name")
    var packageName: String? = null
}
