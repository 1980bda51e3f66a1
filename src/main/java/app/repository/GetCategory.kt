/*
 * Looks up categories in the stream database by type, name and hidden flag when invoked.
 */
package app.repository

internal class GetCategory(
    private val repository: AppRepository,
    private val type: String,
    private val name: String,
    private val hidden: Boolean
) {
    suspend operator fun invoke() = repository.streamDatabase.getCategory(type, name, hidden)
}
