/*
 * Turns the home location into a map feature carrying the drone-layer flag, built the same way as
 * the position and capture points.
 */
package si.cynevia.pilot.missionEditor.model.points

import com.mapbox.geojson.Feature
import si.cynevia.pilot.MapboxConstants

/**
 * The aircraft's home point, drawn on the drone layer.
 */
class DroneHomePoint(
    lat: Double,
    lng: Double
) : MapPoint() {
    override var latitude: Double = lat
    override var longitude: Double = lng
    /**
     * This is a constant, so every home point has the same id, unlike camera capture points, which
     * each draw a new random one.
     */
    override val id: String = MapboxConstants.ID_HOME_POINT
    override val icon: String = MapboxConstants.IMAGE_DRONE_HOME_POINT

    override fun asFeature(): Feature {
        val feature = super.asFeature()
        feature.addBooleanProperty(MapboxConstants.PROPERTY_IS_DRONE_LAYER_POINT, true)
        return feature
    }
}
