/*
 * Holder for a stored profile; userid, name and type keep their own names in JSON, and the three
 * strings under the p keys default to empty.
 */
package com.velbevel.devplayer.models

import com.google.gson.annotations.SerializedName

/** A stored profile: username, password, server or M3U URL, type the login type. Backups keep the keys p1, p2, p3. */
class MultiUserDBModel {
    var userid: String? = null
    var name: String? = null
    @SerializedName("p1")
    var username: String = ""
    @SerializedName("p2")
    var password: String = ""
    @SerializedName("p3")
    var url: String = ""
    var type: String = ""
}
