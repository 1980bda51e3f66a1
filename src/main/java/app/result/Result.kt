package app.result

import java.io.Serializable

/**
 * Holds no state of its own; it groups Failure and exceptionOrNull.
 */
class Result<out T> : Serializable {

    // holder for failure

    internal class Failure(
        @JvmField val exception: Throwable
    ) : Serializable {
        /**
         * Equality follows the exception's equals, which is identity unless the exception
         * overrides it.
         */
        override fun equals(other: Any?): Boolean = other is Failure && exception == other.exception
        override fun hashCode(): Int = exception.hashCode()
        override fun toString(): String = "Failure(${exception})"
    }

    companion object {

        /**
         * Returns the exception held by [value] if it is a [Failure], otherwise `null`.
         */
        fun exceptionOrNull(value: Any?): Throwable? = if(value is Failure) value.exception else null
    }
}
