package si.cynevia.pilot.api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object SurveyClient {
    /**
     * Retrofit resolves the relative paths in SurveyApi against this base URL.
     */
    private val BASE_URL = System.getProperty("pilot.web.url", "https://web.backend.example")
    private val okHttpClient = OkHttpClient.Builder().build()

    /**
     * Built on first access and then reused for every call.
     */
    val instance: SurveyApi by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()
            .create(SurveyApi::class.java)
    }
}
