/*
 * Gson maps the server's "text" and "image" fields onto title and imageURL.
 */
package si.cynevia.pilot.api.models

import com.google.gson.annotations.SerializedName

data class PreflightAdsResponse(
    val id: String?,
    @SerializedName("text")
    val title: String?,
    @SerializedName("image")
    val imageURL: String?
)
