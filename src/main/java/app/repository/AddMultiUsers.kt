/*
 * Inserts the given multi-user record into the repository's multi-user database when the instance
 * is invoked.
 */
package app.repository

import com.velbevel.devplayer.models.MultiUserDBModel

internal class AddMultiUsers(
    private val repository: LogRepositoryImp,
    private val user: MultiUserDBModel
) {
    suspend operator fun invoke() = repository.multiUserDatabase.insert(user)
}
