package si.cynevia.pilot.missionEditor.model.points

import com.mapbox.geojson.Feature
import si.cynevia.pilot.MapboxConstants

/**
 * The aircraft on the map; its icon turns with the heading.
 */
class DronePositionPoint(
    lat: Double,
    lng: Double
) : MapPoint() {
    override var latitude: Double = lat
    override var longitude: Double = lng
    override val id: String = MapboxConstants.ID_DRONE_POINT
    override val icon: String = MapboxConstants.IMAGE_DRONE

    // heading in degrees (yaw)
    var rotation: Float = 0f

    override fun asFeature(): Feature {
        val feature = super.asFeature()
        feature.addBooleanProperty(MapboxConstants.PROPERTY_IS_DRONE_LAYER_POINT, true)
        // Written on each call, so the icon takes the rotation set before asFeature. A later
        // change does not turn a feature already built.
        feature.addNumberProperty(MapboxConstants.PROPERTY_ICON_ROTATION, rotation)
        return feature
    }
}
