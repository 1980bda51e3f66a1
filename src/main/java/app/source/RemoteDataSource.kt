/*
 * Fetches a URL with a single OkHttpClient per instance and hands back the response body as a
 * stream.
 */
package app.source

import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.InputStream
import java.net.ProtocolException

/** Plain downloads (M3U, XMLTV). */
class RemoteDataSource {
    private val client = OkHttpClient()

    /** Opens the body of a GET; a non-2xx answer throws ProtocolException. */
    fun open(url: String): InputStream {
        val response = client.newCall(Request.Builder().url(url).build()).execute()
        if (!response.isSuccessful) {
            // The failed response is closed before throwing so its connection is released.
            response.close()
            throw ProtocolException("HTTP ${response.code}")
        }
        // The caller owns the stream, and closing it also releases the response.
        return response.body!!.byteStream()
    }
}
