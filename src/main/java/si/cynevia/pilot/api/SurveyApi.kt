/*
 * Retrofit endpoint that fetches the current user's profile, authenticated by an Authorization
 * header.
 */
package si.cynevia.pilot.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import si.cynevia.pilot.api.models.UserResponse

interface SurveyApi {

    @GET("api/user/me")
    fun getUserData(
        @Header("Authorization") authorization: String
    ): Call<UserResponse>
}
