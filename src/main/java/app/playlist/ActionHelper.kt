/*
 * Keeps the guide database, dispatchers and toast maker together as one dependency.
 */
package app.playlist

import app.coroutines.CoroutineDispatchers
import app.database.EpgDatabase

class ActionHelper(
    val epgDatabase: EpgDatabase,
    val dispatchers: CoroutineDispatchers,
    val toastMaker: ToastMaker
)
