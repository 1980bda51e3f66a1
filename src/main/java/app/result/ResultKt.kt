package app.result

/**
 * Creates an instance of internal marker class [Result.Failure] with the given [exception] as an
 * internal result value to represent failure.
 */
internal fun createFailure(exception: Throwable): Any =
    Result.Failure(exception)

/**
 * Throws the held exception if this value is a [Result.Failure].
 */
@PublishedApi
internal fun Any.throwOnFailure() {
    // Any value other than a Failure counts as success and returns normally.
    if (this is Result.Failure) throw exception
}
