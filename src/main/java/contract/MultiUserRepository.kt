/*
 * Suspend calls to check a URL and save it with an optional name.
 */
package contract

interface MultiUserRepository {
    suspend fun isUrlValid(url: String): Boolean
    suspend fun saveToDatabase(url: String, name: String?)
}
