/*
 * Wraps the multi-user database so it can be passed on as one dependency.
 */
package app.playlist

import app.database.MultiUserDatabase

class HistoryHelper(val multiUserDatabase: MultiUserDatabase)
