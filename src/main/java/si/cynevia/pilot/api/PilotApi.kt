/*
 * Declares the Retrofit endpoints for ads and forms. The ad list and ad image calls identify the
 * user with an X-user header, while the form status and form submission calls send an
 * Authorization header.
 */
package si.cynevia.pilot.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import si.cynevia.pilot.api.models.PreflightAdsResponse
import si.cynevia.pilot.api.models.SurveyData
import si.cynevia.pilot.api.models.SurveyStatusResponse

interface PilotApi {
    @GET("ads")
    fun getListOFAds(@Header("X-user") userId: String) : Call<List<PreflightAdsResponse>>

    /**
     * Returns the raw ResponseBody without Gson conversion, so the caller decodes the image bytes
     * itself.
     */
    @GET("ads/{id}/image")
    fun getImage(@Header("X-user") userId: String,
                 @Path("id") imageId: String) : Call<ResponseBody>

    @GET("forms/status")
    fun getSurveyStatus(@Header("Authorization") authorization: String): Call<SurveyStatusResponse>

    @POST("forms/submit")
    fun submitInitialSurvey(@Header("Authorization") authorization: String,
                            @Body data: SurveyData): Call<Any>
}
