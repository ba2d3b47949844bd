/*
 * Holds one ad and caches its picture in SharedPreferences as a Base64 JPEG string under the key
 * "image" followed by the ad id. saveImage encodes and stores the picture, getImage reads and
 * decodes it, and removeImage deletes it.
 */
package si.cynevia.pilot.api.models

import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.util.UUID

data class PreflightAd(
    val id: String = UUID.randomUUID().toString(),
    val title: String?,
    val imageURL: String?,
    var counter: Int = 0
) {
    fun saveImage(sharedPreferences: SharedPreferences, image: Bitmap){
        val encodedImage = encodeImage(image)
        sharedPreferences.edit().putString("image$id", encodedImage).apply()
    }

    fun getImage(sharedPreferences: SharedPreferences): Bitmap? {
        val encodedImageString = sharedPreferences.getString("image$id", null)
        // Returns null when nothing was saved under this ad's key.
        return if (encodedImageString != null){
            decodeImageString(encodedImageString)
        } else{
            null
        }
    }

    fun removeImage(sharedPreferences: SharedPreferences) {
        sharedPreferences.edit().remove("image$id").apply()
    }


    private fun encodeImage(image: Bitmap): String {
        val stream = ByteArrayOutputStream()
        // Quality 100 keeps JPEG loss low, but JPEG drops any transparency.
        image.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        val imageBytes = stream.toByteArray()
        return Base64.encodeToString(imageBytes, Base64.DEFAULT)
    }
    private fun decodeImageString(input: String): Bitmap {
        val bytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }
}
