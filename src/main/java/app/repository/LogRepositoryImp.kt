/*
 * Handles account work against the panel, the profile database and the settings. Panel calls go
 * through BaseRepository.execute and return ApiResult, while profile database work and the M3U
 * check run on dispatchers.io. Of these methods, only login writes the current account into
 * AppConfig and AppPrefs, and only after the panel reports the user as enabled and active.
 * findMultiUser reads a profile by id on the calling thread.
 */
package app.repository

import android.net.Uri
import android.util.Log
import app.coroutines.CoroutineDispatchers
import app.database.MultiUserDatabase
import app.network.ApiClient
import app.network.ApiError
import app.network.ApiResult
import app.prefs.AppConfig
import app.prefs.AppPrefs
import app.source.RemoteDataSource
import com.velbevel.devplayer.activities.AppActivity
import com.velbevel.devplayer.models.AppUpdateModel
import com.velbevel.devplayer.models.MultiUserDBModel
import com.velbevel.devplayer.models.UserAuthModelClass
import com.xplay.p2plustv.R
import contract.EditProfileRepository
import contract.MultiUserRepository
import kotlinx.coroutines.withContext

/** Accounts: panel login, stored profiles and the server list. */
class LogRepositoryImp(
    api: ApiClient,
    dispatchers: CoroutineDispatchers,
    val multiUserDatabase: MultiUserDatabase
) : BaseRepository(api, dispatchers), EditProfileRepository, MultiUserRepository {

    /** player_api.php of the profile (server url, username, password). */
    suspend fun fetchAccountInfo(user: MultiUserDBModel) =
        execute { api.service.auth("${user.url.trimEnd('/')}/player_api.php?username=${Uri.encode(user.username)}&password=${Uri.encode(user.password)}") }

    /** The server list, from AppPrefs "app_update_url" or the app_update_url resource. */
    suspend fun getAppUpdate(): ApiResult<AppUpdateModel> {
        // A stored app_update_url wins even when it is empty; the resource string is read only
        // when the key is missing or prefs is not open.
        val url = AppPrefs.prefs?.getString("app_update_url", null)
            ?: AppActivity.getAppContext().getString(R.string.app_update_url)
        return execute { api.service.appUpdate(url) }
    }

    /**
     * Each ApiError given here is only written to the log under the tag LogRepository; nothing is
     * retried or shown.
     */
    override fun logError(error: ApiError) {
        Log.e("LogRepository", error.toString())
    }

    /**
     * Runs the profile lookup on the IO dispatcher, and any row found counts as existing.
     */
    override suspend fun userExists(model: MultiUserDBModel) =
        withContext(dispatchers.io) { multiUserDatabase.find(model) != null }

    /**
     * Asks the panel. A single login (not [isMulti]) that the panel accepts as active becomes the
     * current account: its profile is stored and AppConfig/AppPrefs point at it.
     */
    override suspend fun login(model: MultiUserDBModel, isMulti: Boolean): ApiResult<UserAuthModelClass> {
        val result = fetchAccountInfo(model)
        // A failed call, or an answer without userInfo, leaves info null, so nothing is stored and
        // the result is returned unchanged.
        val info = (result as? ApiResult.Success)?.data?.userInfo
        // enabled must be 1 and status must be Active in any letter case, e.g. "ACTIVE" passes and
        // "Expired" does not; multi logins are only checked, never stored here.
        if (!isMulti && info?.enabled == 1 && info.status.equals("Active", ignoreCase = true)) {
            // A profile without a display name takes the username instead.
            val name = model.name ?: model.username
            val user = withContext(dispatchers.io) {
                // A stored matching profile is reused as is; otherwise the given model gets the
                // name and is inserted, and that same object becomes user.
                multiUserDatabase.find(model) ?: model.also { it.name = name; multiUserDatabase.insert(it) }
            }
            // These credentials feed the panel URLs built later; apply updates the in-memory
            // values at once and writes them to disk in the background.
            AppConfig.editor?.putString("url", model.url)?.putString("username", model.username)
                ?.putString("password", model.password)?.putString("name", name)?.apply()
            // userId decides which rows the profile-bound queries of AppRepository return.
            AppPrefs.editor?.putString("userId", user.userid)?.putString("login_type", "xtream code api")?.apply()
        }
        return result
    }

    override suspend fun addMultiUsers(model: MultiUserDBModel) {
        withContext(dispatchers.io) { AddMultiUsers(this@LogRepositoryImp, model)() }
    }

    /** True when a GET of [url] answers 2xx with a body starting with #EXTM3U. */
    override suspend fun isUrlValid(url: String) = withContext(dispatchers.io) {
        try {
            // Only the first line counts, and it is trimmed, so spaces before #EXTM3U are allowed
            // and an empty body gives false; any exception from opening or reading also gives
            // false.
            RemoteDataSource().open(url).bufferedReader().use { it.readLine() }?.trim()?.startsWith("#EXTM3U") == true
        } catch (e: Exception) {
            false
        }
    }

    override suspend fun saveToDatabase(url: String, name: String?) {
        withContext(dispatchers.io) {
            // Only url, name and type are set here; the other fields keep the model's defaults.
            multiUserDatabase.insert(MultiUserDBModel().apply {
                this.url = url
                this.name = name
                type = "xtream code m3u"
            })
        }
    }
}

/**
 * Reads on the calling thread, not on dispatchers.io.
 */
fun LogRepositoryImp.findMultiUser(userId: String): MultiUserDBModel? = multiUserDatabase.getUser(userId)
