/*
 * Computes a value on first access and caches it, using double-checked locking: a volatile read
 * serves calls after initialization without locking, and a synchronized recheck of the sentinel
 * stops concurrent first callers from both running the initializer.
 */
package app.result

import java.io.Serializable

class SynchronizedLazy<out T>(initializer: () -> T, lock: Any? = null) : Lazy<T>, Serializable {
    private var initializer: (() -> T)? = initializer
    @Volatile private var _value: Any? = UNINITIALIZED_VALUE
    private val lock = lock ?: this

    override val value: T
        get() {
            val _v1 = _value
            if (_v1 !== UNINITIALIZED_VALUE) {

                return _v1 as T
            }

            return synchronized(lock) {
                val _v2 = _value
                if (_v2 !== UNINITIALIZED_VALUE) {
                    _v2 as T
                } else {
                    val typedValue = initializer!!()
                    _value = typedValue
                    // Dropped after storing the value so captured references can be freed; a
                    // throwing initializer leaves it in place for a retry.
                    initializer = null
                    typedValue
                } }
        }

    override fun isInitialized(): Boolean = _value !== UNINITIALIZED_VALUE

    override fun toString(): String = if (isInitialized()) value.toString() else "Lazy value not initialized yet."

}

private object UNINITIALIZED_VALUE
