/*
 * Invoking the action drops the tables of the given repository's stream database through
 * dropAllTables.
 */
package app.repository

class DropAllTablesAction(private val repository: AppRepository) {
    operator fun invoke() {
        repository.streamDatabase.dropAllTables()
    }
}
