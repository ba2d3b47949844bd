/*
 * Text label point. Its feature keeps the base icon, or blank when invisible, and adds the label
 * under value with an isTextLabel flag; asLatLng returns the current coordinates.
 */
package si.cynevia.pilot.missionEditor.model.points

import com.mapbox.geojson.Feature
import com.mapbox.mapboxsdk.geometry.LatLng

class TextMapPoint(
    val text: String,
    override val id: String,
    override var latitude: Double,
    override var longitude: Double
) : MapPoint() {

    constructor(text: String, id: String, point: LatLng) : this(
        text, id, point.latitude, point.longitude
    )

    override val icon: String = "text-point-bg"

    override fun asFeature(): Feature {
        val feature = super.asFeature()
        feature.addStringProperty("value", text)
        feature.addBooleanProperty("isTextLabel", true)
        return feature
    }

    fun asLatLng() = LatLng(latitude, longitude)
}
