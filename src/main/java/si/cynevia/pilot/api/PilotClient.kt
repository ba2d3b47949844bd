package si.cynevia.pilot.api

import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object PilotClient {
    /**
     * Retrofit resolves the relative paths in PilotApi, such as "ads", against this base URL.
     */
    private val BASE_URL = System.getProperty("pilot.ads.url", "https://ads.backend.example")
    private val okHttpClient = OkHttpClient.Builder().build()

    /**
     * Built on first access and then reused for every call.
     */
    val INSTANCE: PilotApi by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            // Callbacks on the main thread, as Retrofit gives them on Android (it tells Android by
            // the VM's name, which Robolectric does not give).
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
            .create(PilotApi::class.java)
    }
}
