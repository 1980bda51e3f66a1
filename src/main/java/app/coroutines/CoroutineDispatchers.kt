/*
 * Holds the dispatcher that repository work is sent to; io is always Dispatchers.IO.
 */
package app.coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class CoroutineDispatchers {
    val io: CoroutineDispatcher = Dispatchers.IO
}
