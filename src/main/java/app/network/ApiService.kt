/*
 * Declares the app's GET endpoints for Retrofit and builds a client that serves them. The suspend
 * methods give back the whole Response, so callers decide how to treat status codes and empty
 * bodies. userStatus instead returns a Call that the caller must execute or enqueue. ApiService
 * forwards every PanelApi method to the implementation Retrofit creates, so its users call the
 * endpoints on ApiService directly.
 */
package app.network

import com.google.gson.JsonObject
import com.velbevel.devplayer.firebase.models.User
import com.velbevel.devplayer.models.AppUpdateModel
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.models.UserAuthModelClass
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Url

/** HTTP calls of the app. Every call takes its full URL; the base URL is never used. */
interface PanelApi {
    @GET suspend fun auth(@Url url: String): Response<UserAuthModelClass>
    @GET suspend fun categories(@Url url: String): Response<ArrayList<CategoryModel>>
    @GET suspend fun streams(@Url url: String): Response<ArrayList<StreamDataModel>>
    /**
     * The raw JsonObject suits answers whose shape does not fit one model, and callers pick the
     * fields they need out of it.
     */
    @GET suspend fun json(@Url url: String): Response<JsonObject>
    @GET suspend fun appUpdate(@Url url: String): Response<AppUpdateModel>
    @GET fun userStatus(@Url url: String): Call<User>
}

class ApiService private constructor(api: PanelApi) : PanelApi by api {
    /**
     * Retrofit's builder refuses to build without a base URL, so one is given; Gson turns each
     * JSON body into the declared return type.
     */
    constructor() : this(
        Retrofit.Builder().baseUrl("http://localhost/").client(OkHttpClient())
            .addConverterFactory(GsonConverterFactory.create()).build().create(PanelApi::class.java)
    )
}
