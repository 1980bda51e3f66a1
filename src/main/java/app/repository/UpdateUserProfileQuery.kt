/*
 * Writes the edited profile through multiUserDatabase.update and returns its integer result.
 */
package app.repository

import com.velbevel.devplayer.models.MultiUserDBModel

class UpdateUserProfileQuery(private val repository: LogRepositoryImp, private val user: MultiUserDBModel) {
    operator fun invoke(): Int = repository.multiUserDatabase.update(user)
}
