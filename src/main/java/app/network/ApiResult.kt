/*
 * Outcome of one request; Failure and Redirect extend ApiResult<Nothing>, and since T is covariant
 * they fit any ApiResult<T>.
 */
package app.network

sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()
    data class Failure(val error: ApiError) : ApiResult<Nothing>()
    data class Redirect(val url: String) : ApiResult<Nothing>()
}
