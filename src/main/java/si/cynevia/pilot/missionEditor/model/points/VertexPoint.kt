/*
 * StructurePoint shown with the vertex icon. Every overload funnels into the primary constructor,
 * and those given no id generate a random UUID string for it.
 */
package si.cynevia.pilot.missionEditor.model.points

import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.geometry.LatLng

import java.util.UUID

class VertexPoint(
    id: String,
    latitude: Double,
    longitude: Double
) : StructurePoint(id, latitude, longitude) {

    constructor(latitude: Double, longitude: Double) : this(
        UUID.randomUUID().toString(), latitude, longitude
    )

    constructor(coordinates: LatLng) : this(
        coordinates.latitude,
        coordinates.longitude
    )

    /**
     * A GeoJSON Point stores longitude first, so its fields are read through latitude() and
     * longitude().
     */
    constructor(point: Point) : this(point.latitude(), point.longitude())

    constructor(id: String, coordinates: LatLng) : this(
        id,
        coordinates.latitude,
        coordinates.longitude
    )

    constructor(id: String, point: Point) : this(id, point.latitude(), point.longitude())

    override val icon: String = "mission-vertex-point-image"

}
