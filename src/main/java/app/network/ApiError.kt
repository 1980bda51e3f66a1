/*
 * Closed set of failure kinds, so a when over ApiError must cover each one or use else.
 */
package app.network

sealed class ApiError {
    object NoResponseBody : ApiError()
    data class Http(val code: Int, val message: String?) : ApiError()
    data class Network(val cause: Throwable) : ApiError()
    data class Unknown(val cause: Throwable) : ApiError()
}
