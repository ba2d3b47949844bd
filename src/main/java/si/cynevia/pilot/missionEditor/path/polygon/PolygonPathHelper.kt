package si.cynevia.pilot.missionEditor.path.polygon

import java.util.UUID
import kotlin.math.ceil
import kotlin.math.max
import si.cynevia.pilot.bus.missionStatistics.MissionStatisticsBus
import si.cynevia.pilot.bus.missionStatistics.events.UpdateStatisticsEvent
import si.cynevia.pilot.helpers.CoordinateConverterHelper
import si.cynevia.pilot.helpers.MathHelper
import si.cynevia.pilot.missionEditor.MissionSettingsParameters
import si.cynevia.pilot.missionEditor.model.LocalLine
import si.cynevia.pilot.missionEditor.model.MissionType
import si.cynevia.pilot.missionEditor.model.points.LocalPoint
import si.cynevia.pilot.missionEditor.model.points.MissionEndPoint
import si.cynevia.pilot.missionEditor.model.points.MissionStartPoint
import si.cynevia.pilot.missionEditor.model.points.StructureCenterPoint
import si.cynevia.pilot.missionEditor.model.points.VertexPoint
import si.cynevia.pilot.missionEditor.path.PathHelper
import si.cynevia.pilot.missionEditor.path.PathResult

/**
 * Covers a polygon with parallel sweep lines, one lane width apart, clipped to the polygon's
 * edges. The lines run in the path angle's direction (0 is north, clockwise like the structure
 * rotation) and every other line is flown backwards. A double grid adds a second, perpendicular
 * pass.
 */
open class PolygonPathHelper(
    protected val converterHelper: CoordinateConverterHelper,
    protected val mathHelper: MathHelper,
    private val missionStatisticsBus: MissionStatisticsBus
) : PathHelper {

    protected open val missionType = MissionType.POLYGON

    override fun calculatePath(
        vertices: List<VertexPoint>,
        structureCenter: StructureCenterPoint,
        missionSettingsParameters: MissionSettingsParameters
    ): PathResult? {
        // Fewer than three vertices enclose no area, so there is no path and no statistics event.
        if (vertices.size < 3) {
            return null
        }

        // Lane width, as for the road lanes: ground swath width shrunk by the side overlap.
        val laneWidth = missionSettingsParameters.cameraSenzorSize.width.toDouble() /
                missionSettingsParameters.cameraFocalLength * missionSettingsParameters.altitude *
                (1 - missionSettingsParameters.sideOverlap)
        // The negated form also rejects NaN. A side overlap of 1 or more, or an altitude of 0,
        // returns null here.
        if (!(laneWidth > 0.0)) {
            return null
        }

        val polygon = vertices.map { converterHelper.globalPointToLocal(it, structureCenter) }

        // An empty first pass means no sweep line crossed the polygon, and without it there is no
        // start point.
        val firstPath = sweep(polygon, missionSettingsParameters.pathAngle, laneWidth)
        if (firstPath.isEmpty()) {
            return null
        }

        var secondPath: List<LocalLine>? = null
        if (missionSettingsParameters.doubleGrid) {
            var perpendicular = sweep(polygon, missionSettingsParameters.pathAngle + 90, laneWidth)
            // The second pass starts at whichever of its ends is nearer to where the first ends.
            if (perpendicular.isNotEmpty() &&
                mathHelper.distance(firstPath.last().end, perpendicular.last().end) <
                mathHelper.distance(firstPath.last().end, perpendicular.first().start)
            ) {
                // This is the same double flip used for the backward sweep lines, so the pass is
                // flown from its far end.
                perpendicular = mathHelper.flipPathLineStartAndStop(mathHelper.flipPathStartAndStop(perpendicular))
            }
            secondPath = perpendicular
        }

        // The flown path is the first pass, then the second if there is one. PathResult also keeps
        // the two passes apart.
        val path = firstPath + (secondPath ?: emptyList())

        val missionStart = MissionStartPoint(
            UUID.randomUUID().toString(),
            converterHelper.localPointToGlobal(path.first().start, structureCenter)
        )
        val missionEnd = MissionEndPoint(
            UUID.randomUUID().toString(),
            converterHelper.localPointToGlobal(path.last().end, structureCenter)
        )

        val result = PathResult(path, firstPath, secondPath, missionStart, missionEnd)

        // Published only on success and before returning. A null result publishes nothing.
        missionStatisticsBus.publish(
            UpdateStatisticsEvent(
                missionSettingsParameters, missionType,
                vertices, structureCenter, result
            )
        )

        return result
    }

    /**
     * Sweep lines over the polygon in the direction of angle (degrees). The polygon is turned so
     * that the lines are vertical, cut at x positions laneWidth apart (centred on its width), each
     * clipped to the spans inside the polygon, and turned back.
     */
    private fun sweep(polygon: List<LocalPoint>, angle: Double, laneWidth: Double): List<LocalLine> {
        val turned = polygon.map { mathHelper.rotateLocalPoint(it, -angle) }
        val width = mathHelper.getMinMaxLongitude(turned) ?: return emptyList()

        // There is at least one line even for zero width. Example: width 25 and lane 10 give 3
        // lines, with firstX = min + 2.5, so the lines sit at 2.5, 12.5 and 22.5 from min.
        val lineCount = max(1, ceil((width.max - width.min) / laneWidth).toInt())
        val firstX = width.min + ((width.max - width.min) - (lineCount - 1) * laneWidth) / 2

        val path = mutableListOf<LocalLine>()
        for (index in 0 until lineCount) {
            val x = firstX + index * laneWidth
            val lines = clip(turned, x).map { line ->
                LocalLine(mathHelper.rotateLocalPoint(line.start, angle), mathHelper.rotateLocalPoint(line.end, angle))
            }
            // Every other sweep line is flown backwards, spans in reverse order.
            if (index % 2 == 1) {
                path.addAll(mathHelper.flipPathLineStartAndStop(mathHelper.flipPathStartAndStop(lines)))
            } else {
                path.addAll(lines)
            }
        }
        return path
    }

    /**
     * The spans of the vertical line at x that lie inside the polygon, south to north. Edges count
     * on a half-open x range, so a line through a vertex crosses once, and vertical edges never.
     */
    private fun clip(polygon: List<LocalPoint>, x: Double): List<LocalLine> {
        val crossings = mutableListOf<LocalPoint>()
        for (i in polygon.indices) {
            val a = polygon[i]
            val b = polygon[(i + 1) % polygon.size]
            if ((a.x <= x && x < b.x) || (b.x <= x && x < a.x)) {
                // Only edges that straddle x get here, so the edge is never parallel to the
                // vertical probe line.
                crossings.add(mathHelper.intersection(a, b, LocalPoint(x, 0.0), LocalPoint(x, 1.0)))
            }
        }
        // Sorted by y, the crossings of a simple polygon alternate between entering and leaving
        // it.
        crossings.sortBy { it.y }

        val spans = mutableListOf<LocalLine>()
        // Pairs (0,1), (2,3) and so on. Zero or one crossing gives no span, and an odd count
        // leaves the last crossing unpaired.
        for (i in 0 until crossings.size - 1 step 2) {
            spans.add(LocalLine(crossings[i], crossings[i + 1]))
        }
        return spans
    }
}
