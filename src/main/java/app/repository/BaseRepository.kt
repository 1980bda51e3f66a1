/*
 * Wraps Retrofit calls so callers get an ApiResult instead of a raw Response or a thrown
 * exception. execute switches to the IO dispatcher, runs the supplied call and passes the Response
 * to handleResponse, which turns it into Success, Redirect or Failure. A 301 or 302 with a
 * Location header also rewrites the stored url setting in AppConfig.
 */
package app.repository

import app.auth.ErrorLogger
import app.network.ApiClient
import app.network.ApiError
import app.network.ApiResult
import app.prefs.AppConfig
import app.coroutines.CoroutineDispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import retrofit2.Response
import java.util.regex.Pattern

open class BaseRepository internal constructor(
    val api: ApiClient,
    val dispatchers: CoroutineDispatchers
) {
    /**
     * Codes outside 200..299 pass the takeIf and are classified in the let block. A 2xx code
     * yields null there, so the elvis chain returns Success with the body, or NoResponseBody when
     * the body is null.
     */
    private fun <Input : Any> handleResponse(response: Response<Input>) = response.raw().code
        .takeIf { response.raw().code !in 200..299 }
        ?.let {
            val statusCode = response.raw().code
            if (statusCode in 301..302) {
                // Redirect ka Location header milega → jahan se naya URL aayega
                val location = response.raw().header("Location")
                if (location != null) {
                    // The part before the API path becomes the new base URL
                    val matcher =
                        Pattern.compile("/player_api.php").matcher(location)
                    val newUrl = if (!matcher.find()) {
                        listOf(location)
                    } else {
                        val result: MutableList<String> = ArrayList()
                        var start = 0
                        do {
                            result.add(location.subSequence(start, matcher.start()).toString())
                            start = matcher.end()
                        } while (matcher.find())
                        result.add(location.subSequence(start, location.length).toString())
                        result
                    }.toTypedArray()
                    // The editor calls are null-safe, so when AppConfig.editor is null the
                    // Redirect is still returned but nothing is persisted.
                    AppConfig.editor?.putString("url", newUrl[0])
                    AppConfig.editor?.apply()
                    ApiResult.Redirect(newUrl[0])
                } else {
                    // Agar Location nahi mila toh Failure de do
                    ApiResult.Failure(api.mapError(HttpException(response)))
                }
            } else {
                // Normal error case (4xx, 5xx, etc.)
                ApiResult.Failure(api.mapError(HttpException(response)))
            }
        } ?: response.body()?.let { body ->
        // Success case - body present hai
        ApiResult.Success(body)
    } ?: ApiResult.Failure(
        ApiError.NoResponseBody
    )

    /**
     * Runs the call on dispatchers.io and turns errors into Failure instead of throwing.
     */
    suspend fun <Input : Any> execute(
        block: suspend () -> Response<Input>
    ): ApiResult<Input> = withContext(dispatchers.io) {
        try {
            handleResponse(block())
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            e.message
            ApiResult.Failure(api.mapError(e))
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorLogger.logException(e, "Api Exception")
            ApiResult.Failure(api.mapError(e))
        }
    }
}
