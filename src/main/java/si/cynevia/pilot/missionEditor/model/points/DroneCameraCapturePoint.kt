package si.cynevia.pilot.missionEditor.model.points

import com.mapbox.geojson.Feature
import si.cynevia.pilot.MapboxConstants
import java.util.UUID

/**
 * Where the aircraft took a photo, drawn on the drone layer; each capture gets its own id.
 */
class DroneCameraCapturePoint(
    lat: Double,
    lng: Double
) : MapPoint() {
    override var latitude: Double = lat
    override var longitude: Double = lng
    /**
     * The id is random per instance, unlike the fixed ids of the home and drone points, so every
     * capture is its own feature.
     */
    override val id: String = UUID.randomUUID().toString()
    override val icon: String = MapboxConstants.IMAGE_DRONE_CAMERA_CAPTURE

    override fun asFeature(): Feature {
        val feature = super.asFeature()
        feature.addBooleanProperty(MapboxConstants.PROPERTY_IS_DRONE_LAYER_POINT, true)
        return feature
    }
}
