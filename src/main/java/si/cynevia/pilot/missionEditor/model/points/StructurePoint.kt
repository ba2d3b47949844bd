package si.cynevia.pilot.missionEditor.model.points

import com.mapbox.geojson.Feature
import com.mapbox.mapboxsdk.geometry.LatLng

/**
 * A point of the structure outline that the user can drag (vertices and add-vertex points).
 */
abstract class StructurePoint(
    override val id: String,
    override var latitude: Double,
    override var longitude: Double
) : MapPoint() {

    /**
     * Reads as a new LatLng; the setter gets its own JVM name because MapPoint already has a final
     * setCoordinates(LatLng).
     */
    var coordinates: LatLng
        get() = LatLng(latitude, longitude)
        /**
         * Assigning delegates to setCoordinates. A later read builds a fresh LatLng from the
         * stored latitude and longitude.
         */
        @JvmName("updateCoordinates") set(value) = setCoordinates(value)

    /**
     * Flagged for the vertex layers, which draw and hit-test only features with showOnVertexLayer.
     */
    override fun asFeature(): Feature {
        val feature = super.asFeature()
        feature.addBooleanProperty("showOnVertexLayer", true)
        return feature
    }
}
