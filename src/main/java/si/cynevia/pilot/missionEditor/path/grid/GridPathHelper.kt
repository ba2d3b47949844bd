/*
 * Grid missions reuse the polygon sweep unchanged. calculatePath forwards to PolygonPathHelper and
 * featureFromPath to its parent's implementation, so the two differ only in missionType. The four
 * corners go through the same checks, lane width, alternating line direction and optional
 * perpendicular second pass as any polygon.
 */
package si.cynevia.pilot.missionEditor.path.grid

import com.mapbox.geojson.Feature
import si.cynevia.pilot.bus.missionStatistics.MissionStatisticsBus
import si.cynevia.pilot.helpers.CoordinateConverterHelper
import si.cynevia.pilot.helpers.MathHelper
import si.cynevia.pilot.missionEditor.MissionSettingsParameters
import si.cynevia.pilot.missionEditor.model.LocalLine
import si.cynevia.pilot.missionEditor.model.MissionType
import si.cynevia.pilot.missionEditor.model.points.StructureCenterPoint
import si.cynevia.pilot.missionEditor.model.points.VertexPoint
import si.cynevia.pilot.missionEditor.path.PathResult
import si.cynevia.pilot.missionEditor.path.polygon.PolygonPathHelper

/**
 * The grid is a rectangle (its four corners), swept like a polygon; statistics go out as GRID.
 * The parameter names are those GridMissionHelper calls with.
 */
class GridPathHelper(
    converterHelper: CoordinateConverterHelper,
    mathHelper: MathHelper,
    missionStatisticsBus: MissionStatisticsBus
) : PolygonPathHelper(converterHelper, mathHelper, missionStatisticsBus) {

    /**
     * The inherited calculatePath reads this only when it publishes the statistics event; the
     * computed path does not depend on it.
     */
    override val missionType = MissionType.GRID

    /**
     * A grid with fewer than three vertices, or a lane width that is not positive, still yields
     * null, exactly as for a polygon.
     */
    override fun calculatePath(
        structureVertices: List<VertexPoint>,
        structureCenter: StructureCenterPoint,
        missionSettingsParameters: MissionSettingsParameters
    ): PathResult? = super.calculatePath(structureVertices, structureCenter, missionSettingsParameters)

    override fun featureFromPath(
        path: List<LocalLine>,
        structureCenter: StructureCenterPoint,
        conversionHelper: CoordinateConverterHelper
    ): Feature? = super.featureFromPath(path, structureCenter, conversionHelper)
}
