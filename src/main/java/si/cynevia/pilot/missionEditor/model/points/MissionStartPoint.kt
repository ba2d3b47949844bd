/*
 * Mission start marker. Its feature carries the start icon plus the isMissionStartEnd flag that
 * MissionEndPoint also sets, so only the icon tells the two apart.
 */
package si.cynevia.pilot.missionEditor.model.points

import com.mapbox.geojson.Feature
import com.mapbox.mapboxsdk.geometry.LatLng

class MissionStartPoint(
    override val id: String,
    override var latitude: Double,
    override var longitude: Double
) : MapPoint() {

    constructor(id: String, point: LatLng) : this(id, point.latitude, point.longitude)

    override val icon: String = "mission-start-point-image"

    override fun asFeature(): Feature {
        val feature = super.asFeature()
        feature.addBooleanProperty("isMissionStartEnd", true)
        return feature
    }
}
