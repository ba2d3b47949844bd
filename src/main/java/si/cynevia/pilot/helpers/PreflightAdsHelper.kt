package si.cynevia.pilot.helpers

import android.content.SharedPreferences
import android.graphics.BitmapFactory

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import si.cynevia.pilot.api.PilotClient
import si.cynevia.pilot.api.models.PreflightAd
import si.cynevia.pilot.api.models.PreflightAdsResponse

/**
 * Downloads the user's preflight ads and stores them with their images, for the preflight panel.
 * An ad already stored keeps its counter; the images of ads no longer served are removed. A failed
 * download leaves the stored ads as they are; with no signed-in user (id 0) nothing is fetched.
 */
class PreflightAdsHelper(private val sharedPreferences: SharedPreferences) {

    private val appSettings = AppSettings(sharedPreferences)

    fun fetchAds() {
        val userId = appSettings.getUserId().toString()
        // Id 0 means no signed-in user, so no request is made and the stored ads stay.
        if (userId == "0") {
            return
        }
        PilotClient.INSTANCE.getListOFAds(userId).enqueue(object : Callback<List<PreflightAdsResponse>> {
            override fun onResponse(call: Call<List<PreflightAdsResponse>>, response: Response<List<PreflightAdsResponse>>) {
                // An error response carries no body, so it leaves the stored ads untouched.
                val adsResponse = response.body() ?: return
                val storedAds = appSettings.getStoredAds()
                // Ads without an id are dropped. A known id keeps its counter, and a new one
                // starts at 0.
                val ads = adsResponse.mapNotNull { ad ->
                    ad.id?.let { id -> PreflightAd(id, ad.title, ad.imageURL, storedAds.find { it.id == id }?.counter ?: 0) }
                }
                // Images of ads the server no longer lists are removed here. Kept ads keep their
                // old image until a new one is saved.
                storedAds.filter { stored -> ads.none { it.id == stored.id } }.forEach { it.removeImage(sharedPreferences) }
                appSettings.saveAds(ads)
                // Images are fetched after the list is saved, one request per ad. A failed request
                // leaves that ad's image as it was.
                ads.forEach { fetchImage(userId, it) }
            }

            override fun onFailure(call: Call<List<PreflightAdsResponse>>, t: Throwable) {}
        })
    }

    private fun fetchImage(userId: String, ad: PreflightAd) {
        PilotClient.INSTANCE.getImage(userId, ad.id).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // A missing body or undecodable bytes skip the save and leave any earlier image.
                val bytes = response.body()?.bytes() ?: return
                val image = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return
                ad.saveImage(sharedPreferences, image)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {}
        })
    }
}
