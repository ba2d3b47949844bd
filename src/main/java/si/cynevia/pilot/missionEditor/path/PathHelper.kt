/*
 * Turns mission vertices and a structure center into a path, and turns a computed list of local
 * lines into one map feature. Implementations supply calculatePath. featureFromPath is shared by
 * all of them: it converts each line's endpoints from local to global coordinates around the same
 * structure center, then joins them into a single line geometry.
 */
package si.cynevia.pilot.missionEditor.path

import com.mapbox.geojson.Feature
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point

import si.cynevia.pilot.helpers.CoordinateConverterHelper
import si.cynevia.pilot.missionEditor.MissionSettingsParameters
import si.cynevia.pilot.missionEditor.model.LocalLine
import si.cynevia.pilot.missionEditor.model.points.StructureCenterPoint
import si.cynevia.pilot.missionEditor.model.points.VertexPoint

interface PathHelper {

    /**
     * Implementations return null when no path can be built from the input, as the circle helper
     * does for an empty vertex list.
     */
    fun calculatePath(
        vertices: List<VertexPoint>,
        structureCenter: StructureCenterPoint,
        missionSettingsParameters: MissionSettingsParameters
    ): PathResult?

    fun featureFromPath(
        path: List<LocalLine>,
        structureCenter: StructureCenterPoint,
        converterHelper: CoordinateConverterHelper
    ): Feature? {
        // An empty path gives no feature, since it has no points to draw.
        if (path.isEmpty()) return null

        val points = mutableListOf<Point>()
        // Both endpoints of every line are added, so a point shared by consecutive lines appears
        // twice. A closed 45-line circle path gives 90 points.
        for (line in path) {
            val globalStart = converterHelper.localPointToGlobal(line.start, structureCenter)
            points += Point.fromLngLat(globalStart.longitude, globalStart.latitude)

            val globalEnd = converterHelper.localPointToGlobal(line.end, structureCenter)
            points += Point.fromLngLat(globalEnd.longitude, globalEnd.latitude)
        }

        // Tags the feature with isPath = true, which sets it apart from other features on the map.
        return Feature.fromGeometry(LineString.fromLngLats(points)).apply {
            addBooleanProperty("isPath", true)
        }
    }
}
