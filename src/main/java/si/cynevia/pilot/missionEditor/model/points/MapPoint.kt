package si.cynevia.pilot.missionEditor.model.points

import com.google.gson.JsonObject
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.geometry.LatLng

/**
 * Base class for all point objects on map.
 */
abstract class MapPoint {
    abstract val id: String
    abstract val icon: String
    abstract var latitude: Double
    abstract var longitude: Double

    // if point is invisible we don't draw the icon;
    // can be used for declaring a point but not showing it to user
    var isInvisible: Boolean = false
        private set

    fun setInvisible(invisible: Boolean) {
        isInvisible = invisible
    }

    fun setCoordinates(latLng: LatLng) {
        latitude = latLng.latitude
        longitude = latLng.longitude
    }

    /**
     * GeoJSON order is longitude first, so latitude and longitude are swapped here.
     */
    fun asPoint(): Point = Point.fromLngLat(longitude, latitude)

    /**
     * The feature id equals the point id; invisible points keep their geometry but swap the icon
     * for "blank".
     */
    open fun asFeature(): Feature {
        val feature = Feature.fromGeometry(asPoint(), JsonObject(), id)
        if (isInvisible) {
            feature.addStringProperty("icon", "blank")
        } else {
            feature.addStringProperty("icon", icon)
        }
        return feature
    }

    /**
     * Points are equal if ids match, or else if both coordinates match exactly, so differing ids
     * at one spot count as equal; hashCode is not overridden to match.
     */
    override fun equals(other: Any?): Boolean {
        return when (other) {
            is MapPoint -> {
                if (other.id == id) true
                else other.latitude == latitude && other.longitude == longitude
            }
            else -> false
        }
    }
}
