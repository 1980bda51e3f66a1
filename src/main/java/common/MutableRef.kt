/*
 * A mutable holder, null until set, that lambdas capture to share one value.
 */
package common

/** A value shared between a dialog's listeners. */
class MutableRef<T> {
    var value: T? = null
}
