/*
 * Plain holder for one programme entry, with every field a nullable string.
 */
package com.velbevel.devplayer.models

import com.google.gson.annotations.SerializedName

/** One programme: an item of get_short_epg's epg_listings, or an XMLTV programme (start/end as given there, timestamps in epoch seconds). */
class EpgListing {
    /**
     * id, title, lang, start, end and description map to JSON keys of the same names.
     */
    var id: String? = null

    @SerializedName("epg_id")
    var epgId: String? = null

    var title: String? = null
    var lang: String? = null
    var start: String? = null
    var end: String? = null
    var description: String? = null

    @SerializedName("channel_id")
    var channelId: String? = null

    /**
     * Both timestamps are kept as strings, so Gson reads a numeric JSON value as its text.
     */
    @SerializedName("start_timestamp")
    var startTimestamp: String? = null

    @SerializedName("stop_timestamp")
    var stopTimestamp: String? = null
}
