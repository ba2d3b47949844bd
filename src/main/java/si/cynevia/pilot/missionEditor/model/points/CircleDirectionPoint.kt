/*
 * Map marker with a rotation angle. It takes the MapPoint feature and adds the IDENTIFIER flag and
 * the ROTATION number, so map layers can pick it out and rotate it.
 */
package si.cynevia.pilot.missionEditor.model.points

import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point

import java.util.UUID

class CircleDirectionPoint(
    override var latitude: Double,
    override var longitude: Double,
    var rotation: Float
) : MapPoint() {
    /**
     * Random for every instance, so two of these only compare equal through MapPoint's coordinate
     * check.
     */
    override val id: String = UUID.randomUUID().toString()
    override val icon: String = "circle-direction-point-image"

    constructor(point: Point, rotation: Float) : this(
        point.latitude(), point.longitude(), rotation
    )

    override fun asFeature(): Feature {
        val feature = super.asFeature()
        feature.addBooleanProperty(IDENTIFIER, true)
        feature.addNumberProperty(ROTATION, rotation)
        return feature
    }

    companion object {
        const val IDENTIFIER = "markCircleDirection"
        const val ROTATION = "pointRotation"
    }
}
