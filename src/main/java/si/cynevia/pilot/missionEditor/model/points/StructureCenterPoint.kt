package si.cynevia.pilot.missionEditor.model.points

import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import si.cynevia.pilot.MapboxConstants

/**
 * The structure's centre, the reference of its local frame. x is the latitude and y the
 * longitude (GridMissionHelper passes them by these names).
 */
class StructureCenterPoint(x: Double, y: Double) : MapPoint() {
    override var latitude: Double = x
    override var longitude: Double = y

    /**
     * Fixed, so a dragged feature is recognised as the centre by its id.
     */
    override val id: String = MapboxConstants.ID_STRUCTURE_CENTER
    override val icon: String = MapboxConstants.IMAGE_MISSION_STRUCTURE_CENTER_POINT

    /**
     * Point keeps longitude first, so both coordinates are read by name to keep x as the latitude.
     */
    constructor(point: Point) : this(point.latitude(), point.longitude())

    /**
     * Shown and dragged on the vertex layer, so moving the centre moves the whole structure.
     */
    override fun asFeature(): Feature {
        val feature = super.asFeature()
        // This is the same plain key StructurePoint sets, so the vertex layers' filter picks up
        // both.
        feature.addBooleanProperty("showOnVertexLayer", true)
        return feature
    }
}
