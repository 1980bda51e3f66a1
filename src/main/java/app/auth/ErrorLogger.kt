package app.auth

object ErrorLogger {
    // Intentionally empty: exceptions are not reported anywhere.
    @JvmStatic
    fun logException(exception: Exception, methodName: String = "") {}
}
