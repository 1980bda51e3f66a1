package com.velbevel.devplayer.models

/** A stored profile: p1 username, p2 password, p3 server or M3U URL, type the login type. */
class MultiUserDBModel {
    var userid: String? = null
    var name: String? = null
    var p1: String = ""
    var p2: String = ""
    var p3: String = ""
    var type: String = ""
}
