package app.result

/**
 * Adds [exception] to the suppressed exceptions of this exception.
 * This method does nothing if both are the same instance.
 */
internal fun Throwable.addSuppressedException(exception: Throwable) {
    // This is an identity check, so distinct but equal exceptions are still attached.
    if (this !== exception) {
        addSuppressed(exception)
    }
}
