/*
 * Reads the guide through an XmlPullParser event by event, so the document is never built as a
 * tree, and turns each programme element into one EpgListing. A listing joins the result as soon
 * as its start tag is read, and its title and description are filled in later from its child
 * elements. Exceptions are logged under the query name and are not thrown to the caller.
 */
package app.repository

import android.net.Uri
import android.util.Xml
import app.auth.ErrorLogger
import app.prefs.AppConfig
import app.prefs.AppPrefs
import app.source.RemoteDataSource
import com.velbevel.devplayer.models.EpgListing
import org.xmlpull.v1.XmlPullParser
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Downloads and reads the XMLTV guide: AppPrefs "epg_url" when set, otherwise the panel's
 * xmltv.php for the stored account. A failed download gives the programmes read so far.
 * Times ("20240101120000 +0000") become epoch seconds in startTimestamp and stopTimestamp.
 */
class LoadEpgQuery {
    /**
     * Locale.US keeps digit parsing independent of the device language; Z reads a numeric offset
     * such as +0200, so equal clock times with different offsets give different epochs.
     */
    private val format = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US)

    /**
     * Milliseconds are divided by 1000 and returned as text; null input, a parse failure or a null
     * parse result all give null.
     */
    private fun epoch(time: String?) = time?.let { runCatching { format.parse(it)!!.time / 1000 }.getOrNull() }?.toString()

    operator fun invoke(): ArrayList<EpgListing> {
        val config = AppConfig.prefs
        // A non-empty epg_url is used as stored; otherwise the URL is built from AppConfig's
        // account, with trailing slashes trimmed and credentials URL-encoded.
        val url = (AppPrefs.prefs?.getString("epg_url", "") ?: "").ifEmpty {
            "${config?.getString("url", "")?.trimEnd('/')}/xmltv.php?username=${Uri.encode(config?.getString("username", ""))}" +
                "&password=${Uri.encode(config?.getString("password", ""))}"
        }
        val list = ArrayList<EpgListing>()
        try {
            RemoteDataSource().open(url).use { input ->
                val parser = Xml.newPullParser()
                // With a null encoding, the parser detects the encoding from the document itself.
                parser.setInput(input, null)
                var item: EpgListing? = null
                while (parser.next() != XmlPullParser.END_DOCUMENT) {
                    if (parser.eventType != XmlPullParser.START_TAG) continue
                    // title and desc go to the latest programme, so any that appear before the
                    // first programme are dropped while item is null, and a repeated title
                    // replaces the earlier one. nextText reads the element's text and moves to its
                    // end tag.
                    when (parser.name) {
                        "programme" -> item = EpgListing().apply {
                            // A missing attribute gives null here, and epoch then gives a null
                            // timestamp.
                            channelId = parser.getAttributeValue(null, "channel")
                            start = parser.getAttributeValue(null, "start")
                            end = parser.getAttributeValue(null, "stop")
                            startTimestamp = epoch(start)
                            stopTimestamp = epoch(end)
                            list.add(this)
                        }
                        "title" -> item?.title = parser.nextText()
                        "desc" -> item?.description = parser.nextText()
                    }
                }
            }
        } catch (e: Exception) {
            ErrorLogger.logException(e, "LoadEpgQuery")
        }
        return list
    }
}
