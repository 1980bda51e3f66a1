/*
 * Operations a profile edit needs: suspend calls to check for a user, log in with an ApiResult and
 * store the user, plus plain error logging.
 */
package contract

import app.network.ApiError
import app.network.ApiResult
import com.velbevel.devplayer.models.MultiUserDBModel
import com.velbevel.devplayer.models.UserAuthModelClass

interface EditProfileRepository {
    suspend fun userExists(model: MultiUserDBModel): Boolean
    suspend fun login(model: MultiUserDBModel, isMulti: Boolean): ApiResult<UserAuthModelClass>
    suspend fun addMultiUsers(model: MultiUserDBModel)
    fun logError(error: ApiError)
}
