/*
 * Holds the service and maps a thrown error to an ApiError: HTTP status and message, IO failures
 * as Network, anything else as Unknown.
 */
package app.network

import retrofit2.HttpException
import java.io.IOException

class ApiClient(val service: ApiService) {
    fun mapError(t: Throwable): ApiError = when (t) {
        is HttpException -> ApiError.Http(t.code(), t.message())
        is IOException -> ApiError.Network(t)
        else -> ApiError.Unknown(t)
    }
}
