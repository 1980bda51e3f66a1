/*
 * Builds panel request URLs from a base URL plus the saved credentials, runs them through
 * BaseRepository.execute and reshapes the answers into model lists. Each fetch returns an
 * ApiResult, and map rebuilds only the Success data, so failures and redirects reach the caller as
 * they came. The plain list calls decode straight into models, while the info and guide calls
 * fetch a raw JsonObject and pull out the parts they need with Gson. downloadM3uFile skips
 * Retrofit and reads the stored playlist URL through the remote source on the IO dispatcher.
 */
package app.repository

import android.net.Uri
import app.coroutines.CoroutineDispatchers
import app.network.ApiResult
import app.network.ApiService
import app.playlist.HistoryHelper
import app.prefs.AppConfig
import app.source.LocalDataSource
import app.source.RemoteDataSource
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.velbevel.devplayer.models.EpgListing
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.models.StreamDataModel
import kotlinx.coroutines.withContext
import app.network.ApiClient as NetApiClient

/** Panel requests of the stored account (AppConfig username and password) against a given base URL. */
class ApiClient(
    val service: ApiService,
    dispatchers: CoroutineDispatchers,
    val remote: RemoteDataSource,
    val local: LocalDataSource,
    val history: HistoryHelper
) : BaseRepository(NetApiClient(service), dispatchers) {
    private val gson = Gson()

    /**
     * Trailing slashes of the base are trimmed so exactly one precedes player_api.php, and the
     * credentials are URL-encoded but the action is not. For example, action get_series gives
     * <base>/player_api.php?username=<encoded>&password=<encoded>&action=get_series. Credentials
     * are read from AppConfig on every call, so a new login applies to the next request.
     */
    private fun playerApi(url: String, action: String) =
        "${url.trimEnd('/')}/player_api.php?username=${Uri.encode(AppConfig.prefs?.getString("username", ""))}" +
            "&password=${Uri.encode(AppConfig.prefs?.getString("password", ""))}&action=$action"

    /**
     * transform runs only on Success, after execute has returned, so an exception it throws
     * propagates out of the fetch call.
     */
    private inline fun <T, R> ApiResult<T>.map(transform: (T) -> R): ApiResult<R> = when (this) {
        is ApiResult.Success -> ApiResult.Success(transform(data))
        is ApiResult.Failure -> this
        is ApiResult.Redirect -> this
    }

    suspend fun fetchCategories(url: String, action: String) = execute { service.categories(playerApi(url, action)) }

    suspend fun fetchStreamData(url: String, action: String) = execute { service.streams(playerApi(url, action)) }

    suspend fun fetchSeries(url: String) = execute { service.streams(playerApi(url, "get_series")) }

    /** get_vod_info as a one-item list: info and movie_data merged into one model. */
    suspend fun fetchVodInfo(url: String, streamId: String): ApiResult<ArrayList<StreamDataModel>> =
        execute { service.json(playerApi(url, "get_vod_info") + "&vod_id=$streamId") }.map { body ->
            val merged = JsonObject()
            // movie_data is copied after info, and JsonObject.add replaces an existing key, so on
            // a clash the movie_data value wins. A missing or non-object part is skipped, and an
            // empty merge still decodes into one model.
            for (part in listOf("info", "movie_data")) {
                (body.get(part) as? JsonObject)?.entrySet()?.forEach { merged.add(it.key, it.value) }
            }
            arrayListOf(gson.fromJson(merged, StreamDataModel::class.java))
        }

    /** get_series_info episodes of every season in one list; the season comes from its key when missing. */
    suspend fun fetchSeriesInfo(url: String, seriesId: String): ApiResult<ArrayList<EpisodeSeasonModel>> =
        execute { service.json(playerApi(url, "get_series_info") + "&series_id=$seriesId") }.map { body ->
            val list = ArrayList<EpisodeSeasonModel>()
            (body.get("episodes") as? JsonObject)?.entrySet()?.forEach { (season, episodes) ->
                (episodes as? JsonArray)?.forEach { item ->
                    val episode = gson.fromJson(item, EpisodeSeasonModel::class.java)
                    // The season key fills in only a missing season, e.g. key "2" gives 2; a key
                    // that is not a number leaves it null.
                    if (episode.seasonNumber == null) episode.seasonNumber = season.toIntOrNull()
                    val info = item.asJsonObject.get("info") as? JsonObject
                    // image is always overwritten: with movie_image when it is a primitive,
                    // otherwise with null, including when info is missing or the value is a JSON
                    // null.
                    episode.image = info?.get("movie_image")?.takeIf { it.isJsonPrimitive }?.asString
                    list.add(episode)
                }
            }
            // JsonObject keeps key order, so episodes come season by season in the order the
            // answer lists them.
            list
        }

    /**
     * The anonymous TypeToken keeps the element type EpgListing at runtime. When epg_listings is
     * absent, Gson receives null and returns null, which the elvis turns into an empty list.
     */
    suspend fun fetchShortEpg(url: String, streamId: String): ApiResult<ArrayList<EpgListing>> =
        execute { service.json(playerApi(url, "get_short_epg") + "&stream_id=$streamId&limit=4") }.map { body ->
            gson.fromJson<ArrayList<EpgListing>>(body.get("epg_listings"), object : TypeToken<ArrayList<EpgListing>>() {}.type)
                ?: ArrayList()
        }

    /** The account's M3U text, downloaded from AppConfig "url" as stored. */
    suspend fun downloadM3uFile(): String? = withContext(dispatchers.io) {
        // use closes the stream after the whole body is read as text; nothing here catches errors,
        // so a failure in opening or reading propagates to the caller.
        remote.open(AppConfig.prefs?.getString("url", "") ?: "").bufferedReader().use { it.readText() }
    }
}
