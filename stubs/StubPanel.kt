// Stand-in for the IPTV panel (an Xtream-style server) and for the account-status service, on 127.0.0.1.
// Every answer is worked out from the catalog file it is given (stubs/catalog.json); `dns` is the list
// /app_update.json hands out (default: this panel). Standalone: StubPanel <port> <catalog> [dns].
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.TimeZone

class StubPanel(port: Int, catalog: String, dns: String? = null) {
    private val c = JsonParser.parseString(File(catalog).readText()).asJsonObject
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val url = "http://127.0.0.1:${server.address.port}"
    private val dns = dns ?: url
    /** The paths asked for, in order (tests wait on them). */
    val requests = java.util.concurrent.ConcurrentLinkedQueue<String>()

    init {
        server.createContext("/") { ex -> try { handle(ex) } catch (e: Exception) { reply(ex, 500, e.toString()) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.also { requests.add(it) }
        val q = ex.requestURI.rawQuery?.split("&")?.associate { it.substringBefore("=").dec() to it.substringAfter("=", "").dec() } ?: emptyMap()
        val base = "http://" + (ex.requestHeaders.getFirst("Host") ?: url.substringAfter("//"))
        if (path.startsWith("/status")) return reply(ex, 403, """{"error":{"code":403,"status":"PERMISSION_DENIED"}}""")
        if (path == "/app_update.json") return reply(ex, 200, JsonObject().apply { addProperty("dns", dns) }.toString())
        val acc = items("accounts").firstOrNull { it.s("username") == q["username"] && it.s("password") == q["password"] }
        val active = acc?.s("status") == "Active"
        when {
            path == "/player_api.php" && acc == null -> reply(ex, 200, """{"user_info":{"auth":0}}""")
            path == "/player_api.php" -> reply(ex, 200, (if (active && q["action"] != null) api(q) else userInfo(acc!!, base)).toString())
            path == "/xmltv.php" && active -> reply(ex, 200, xmltv(), "application/xml")
            path == "/get.php" && active && q["type"] == "m3u_plus" -> reply(ex, 200, m3u(base, q), "audio/x-mpegurl")
            path == "/xmltv.php" || path == "/get.php" -> reply(ex, 401, "")
            else -> reply(ex, 404, "")
        }
    }

    private fun userInfo(a: JsonObject, base: String) = JsonObject().apply {
        add("user_info", a.deepCopy().apply {
            // Whatever the catalog account holds, this stub always reports no trial, zero active
            // connections, an empty message and one fixed creation time. An Xtream-style panel
            // instead reports each account's own trial flag, current connection count and creation
            // date.
            addProperty("auth", 1); addProperty("message", ""); addProperty("is_trial", "0"); addProperty("active_cons", "0")
            addProperty("created_at", "1672531200")
            add("allowed_output_formats", JsonParser.parseString("""["m3u8","ts"]"""))
        })
        add("server_info", JsonObject().apply {
            addProperty("url", base.substringAfter("//").substringBefore(":")); addProperty("port", base.substringAfterLast(":"))
            addProperty("https_port", ""); addProperty("server_protocol", "http"); addProperty("rtmp_port", "")
            addProperty("timezone", c.s("timezone")); addProperty("timestamp_now", System.currentTimeMillis() / 1000)
            addProperty("time_now", time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"))
        })
    }

    private fun api(q: Map<String, String>): JsonElement = when (q["action"]) {
        "get_vod_categories" -> c["vod_categories"]
        "get_series_categories" -> c["series_categories"]
        "get_live_categories" -> c["live_categories"]
        "get_vod_streams" -> listed("movies", q, "movie", "info")
        "get_series" -> listed("series", q, null, "episodes")
        "get_live_streams" -> listed("channels", q, "live")
        "get_vod_info" -> items("movies").find { it.s("stream_id") == q["vod_id"] }?.let { m ->
            JsonObject().apply { add("info", m["info"] ?: JsonObject()); add("movie_data", m.deepCopy().apply { remove("info") }) }
        } ?: JsonArray()
        "get_series_info" -> items("series").find { it.s("series_id") == q["series_id"] }?.let { s ->
            val eps = s["episodes"].asJsonObject.deepCopy()
            eps.entrySet().forEach { (n, l) -> l.asJsonArray.forEach { it.asJsonObject.addProperty("season", n.toInt()) } }
            JsonObject().apply {
                add("seasons", JsonArray().apply { eps.entrySet().forEach { (n, l) -> add(JsonObject().apply {
                    addProperty("season_number", n.toInt()); addProperty("name", "Season $n"); addProperty("episode_count", l.asJsonArray.size()) }) } })
                add("info", s.deepCopy().apply { remove("episodes") }); add("episodes", eps)
            }
        } ?: JsonArray()
        "get_short_epg" -> JsonObject().apply {
            val ch = items("channels").find { it.s("stream_id") == q["stream_id"] }?.s("epg_channel_id")
            add("epg_listings", JsonArray().apply {
                epg().filter { it.first.s("channel") == ch && it.third > System.currentTimeMillis() }.take(q["limit"]?.toIntOrNull() ?: 4)
                    .forEachIndexed { i, (e, start, stop) -> add(JsonObject().apply {
                        addProperty("id", "${i + 1}"); addProperty("epg_id", "1"); addProperty("lang", "en"); addProperty("channel_id", ch)
                        addProperty("title", b64(e.s("title"))); addProperty("description", b64(e.s("desc")))
                        addProperty("start", time(start, "yyyy-MM-dd HH:mm:ss")); addProperty("end", time(stop, "yyyy-MM-dd HH:mm:ss"))
                        addProperty("start_timestamp", "${start / 1000}"); addProperty("stop_timestamp", "${stop / 1000}")
                    }) }
            })
        }
        else -> JsonArray()
    }

    /** A catalog list as a panel lists it: filtered by category_id when asked, numbered, with stream_type and rating_5based. */
    private fun listed(key: String, q: Map<String, String>, type: String?, drop: String? = null) = JsonArray().apply {
        items(key).filter { q["category_id"] == null || it.s("category_id") == q["category_id"] }.forEachIndexed { i, o ->
            add(o.deepCopy().apply {
                remove(drop); addProperty("num", i + 1); type?.let { addProperty("stream_type", it) }
                o.s("rating").toDoubleOrNull()?.let { addProperty("rating_5based", it / 2) }
            })
        }
    }

    /** The catalog EPG with absolute times: (entry, start ms, stop ms); offsets count from the start of this hour. */
    private fun epg() = items("epg").map { e ->
        val start = System.currentTimeMillis() / 3_600_000 * 3_600_000 + e["offset"].asLong * 60_000
        Triple(e, start, start + e["minutes"].asLong * 60_000)
    }

    private fun xmltv() = buildString {
        append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"stub panel\">\n")
        items("channels").filter { it.s("epg_channel_id").isNotEmpty() }.forEach {
            append("<channel id=\"${x(it.s("epg_channel_id"))}\"><display-name>${x(it.s("name"))}</display-name><icon src=\"${x(it.s("stream_icon"))}\"/></channel>\n")
        }
        epg().forEach { (e, start, stop) ->
            append("<programme start=\"${time(start, "yyyyMMddHHmmss Z")}\" stop=\"${time(stop, "yyyyMMddHHmmss Z")}\" channel=\"${x(e.s("channel"))}\">")
            append("<title>${x(e.s("title"))}</title><desc>${x(e.s("desc"))}</desc></programme>\n")
        }
        append("</tv>\n")
    }

    private fun m3u(base: String, q: Map<String, String>) = buildString {
        val u = "${q["username"]}/${q["password"]}"
        fun entry(id: String, name: String, logo: String, group: String, link: String) =
            append("#EXTINF:-1 tvg-id=\"$id\" tvg-name=\"$name\" tvg-logo=\"$logo\" group-title=\"$group\",$name\n$base/$link\n")
        fun group(key: String, id: String) = items(key).find { it.s("category_id") == id }?.s("category_name") ?: ""
        append("#EXTM3U\n")
        items("channels").forEach { entry(it.s("epg_channel_id"), it.s("name"), it.s("stream_icon"), group("live_categories", it.s("category_id")),
            "live/$u/${it.s("stream_id")}.${q["output"] ?: "ts"}") }
        items("movies").forEach { entry("", it.s("name"), it.s("stream_icon"), group("vod_categories", it.s("category_id")),
            "movie/$u/${it.s("stream_id")}.${it.s("container_extension")}") }
        items("series").forEach { s -> s["episodes"].asJsonObject.entrySet().forEach { (_, l) -> l.asJsonArray.map { it.asJsonObject }.forEach {
            entry("", it.s("title"), s.s("cover"), group("series_categories", s.s("category_id")), "series/$u/${it.s("id")}.${it.s("container_extension")}") } } }
    }

    private fun reply(ex: HttpExchange, code: Int, body: String, type: String = "application/json") {
        val b = body.toByteArray()
        ex.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        ex.sendResponseHeaders(code, if (b.isEmpty()) -1 else b.size.toLong())
        ex.responseBody.use { it.write(b) }
    }

    private fun items(key: String) = c[key].asJsonArray.map { it.asJsonObject }
    private fun JsonObject.s(key: String) = get(key)?.asString ?: ""
    private fun String.dec() = URLDecoder.decode(this, "UTF-8")
    private fun b64(s: String) = Base64.getEncoder().encodeToString(s.toByteArray())
    private fun x(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
    private fun time(ms: Long, f: String) = SimpleDateFormat(f).apply { timeZone = TimeZone.getTimeZone(c.s("timezone")) }.format(Date(ms))

    companion object {
        @JvmStatic fun main(args: Array<String>) {
            println("IPTV panel stand-in on " + StubPanel(args[0].toInt(), args[1], args.getOrNull(2)).url)
        }
    }
}
