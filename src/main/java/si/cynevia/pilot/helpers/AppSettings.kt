/*
 * Reads and writes app settings through SharedPreferences. Unit type, collision avoidance, map
 * type and offline maps are stored per user: each key ends with the id that getUserId parses from
 * the saved user JSON, or 0 when none is stored. Changing the saved user therefore changes which
 * values these properties read and write. Preflight ads are kept as one JSON list under a single
 * key with no user id.
 */
package si.cynevia.pilot.helpers

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import si.cynevia.pilot.api.models.PreflightAd
import si.cynevia.pilot.api.models.UserResponse

class AppSettings(private val sharedPreferences: SharedPreferences) {


    enum class MAP_TYPE{
        NORMAL, OUTDOORS, SATELLITE
    }


    var unitType: UnitConverter.UNIT_TYPE
        set(unitType) {
            // For user id 42 the key becomes "global_unitType 42"; with no saved user it is
            // "global_unitType 0".
            sharedPreferences.edit().putString("global_unitType " + getUserId(),
                unitType.name).apply();
        }

        get() {
            // Falls back to METRIC when nothing is stored, but a stored name that matches no
            // UNIT_TYPE constant makes valueOf throw.
            return UnitConverter.UNIT_TYPE.valueOf(sharedPreferences.getString(
                "global_unitType " + getUserId(), UnitConverter.UNIT_TYPE.METRIC.name)?:UnitConverter.UNIT_TYPE.METRIC.name);
        }

    var collisionAvoidanceEnabled: Boolean
        set(enabled) {
            sharedPreferences.edit().putBoolean("global_collision_avoidance " + getUserId(),
                enabled).apply();
        }

        get() {
            // Collision avoidance counts as on until the user turns it off.
            return sharedPreferences.getBoolean("global_collision_avoidance " + getUserId(), true);
        }

    var mapType: MAP_TYPE
        set(mapType) {
            sharedPreferences.edit().putString("global_mapType " + getUserId(),
                mapType.name).apply();
        }
        get() {
            return MAP_TYPE.valueOf(sharedPreferences.getString(
                "global_mapType " + getUserId(), MAP_TYPE.SATELLITE.name)?:MAP_TYPE.SATELLITE.name)
        }

    var offlineMaps: Boolean
        set(enabled) {
            sharedPreferences.edit().putBoolean("global_offlineMaps " + getUserId(), enabled).apply();
        }

        get() {
            return sharedPreferences.getBoolean("global_offlineMaps " + getUserId(), false);
        }

    /**
     * Parses the whole user JSON on every call, and every per-user property calls it on each read
     * and write. Gives 0 when there is no saved JSON or the parsed user has no id.
     */
    fun getUserId():Int{
        val savedDataJson = sharedPreferences.getString("user_data", null);
        if(savedDataJson!=null){
            val savedUserData = Gson().fromJson<UserResponse>(savedDataJson, object : TypeToken<UserResponse>() {}.type);
            val savedUserId = savedUserData?.id
            if(savedUserId!=null)
                return savedUserId;
        }
        return 0;
    }

    fun saveAds(ads: List<PreflightAd>){
        val json = Gson().toJson(ads);
        sharedPreferences.edit()?.putString("stored_ads", json)?.apply();
    }

    fun getStoredAds(): List<PreflightAd>{
        // The elvis return gives an empty list when no ads were ever saved, so Gson is never asked
        // to parse a missing string.
        return Gson().fromJson(sharedPreferences.getString("stored_ads", null)?: return listOf(), object : TypeToken<List<PreflightAd>>() {}.type);
    }

}
