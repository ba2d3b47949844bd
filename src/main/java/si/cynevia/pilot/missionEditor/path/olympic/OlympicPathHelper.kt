/*
 * Plans an orbit mission over a polygon: a square grid of circle centres is laid over the
 * polygon's bounding box, and each centre inside the polygon gets a closed circular flight loop.
 * calculatePath converts the vertices to local coordinates around the structure centre, sizes the
 * circles from altitude and camera angle, filters centres with isPointInPolygon, which counts
 * crossings via checkLineIntersections, and draws loops with calculateCircle. The loops, one
 * direction point per loop and start and end markers form a PathResult, which is published on the
 * statistics bus before it is returned.
 */
package si.cynevia.pilot.missionEditor.path.olympic

import java.util.UUID
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin
import kotlin.math.tan
import si.cynevia.pilot.bus.missionSettings.MissionSettingsBus
import si.cynevia.pilot.bus.missionStatistics.MissionStatisticsBus
import si.cynevia.pilot.bus.missionStatistics.events.UpdateStatisticsEvent
import si.cynevia.pilot.helpers.CoordinateConverterHelper
import si.cynevia.pilot.helpers.MathHelper
import si.cynevia.pilot.missionEditor.MissionSettingsParameters
import si.cynevia.pilot.missionEditor.model.LocalLine
import si.cynevia.pilot.missionEditor.model.MissionType
import si.cynevia.pilot.missionEditor.model.points.CircleDirectionPoint
import si.cynevia.pilot.missionEditor.model.points.LocalPoint
import si.cynevia.pilot.missionEditor.model.points.MissionEndPoint
import si.cynevia.pilot.missionEditor.model.points.MissionStartPoint
import si.cynevia.pilot.missionEditor.model.points.StructureCenterPoint
import si.cynevia.pilot.missionEditor.model.points.VertexPoint
import si.cynevia.pilot.missionEditor.path.PathHelper
import si.cynevia.pilot.missionEditor.path.PathResult

class OlympicPathHelper(
    private val converterHelper: CoordinateConverterHelper,
    private val mathHelper: MathHelper,
    private val missionStatisticsBus: MissionStatisticsBus,
    private val missionSettingsBus: MissionSettingsBus

) : PathHelper {

    override fun calculatePath(
        vertices: List<VertexPoint>,
        structureCenter: StructureCenterPoint,
        missionSettingsParameters: MissionSettingsParameters
    ): PathResult? {

        if (vertices.isEmpty()) {
            return null
        }

        // One 45-line loop per accepted centre, in scan order: column by column, with increasing y
        // inside each column.
        val circlePoints = mutableListOf<List<LocalLine>>()

        // This writes into the caller's settings object, so the value persists after the call.
        missionSettingsParameters.angleBetweenImages = 18f

        /* Calculate ROI circle radius */

        val circleRadius = missionSettingsParameters.altitude * tan(
            (90 - missionSettingsParameters.cameraAngle) / 180.0 * PI)

        /* Distance between neighbouring circle centers */
        val circleTransposition = circleRadius / 0.7

        /* Convert vertices to closed local polygon */

        val polygon = mutableListOf<LocalPoint>()

        for (vertex in vertices) {
            polygon.add(converterHelper.globalPointToLocal(vertex, structureCenter))
        }
        // Repeating the first point closes the ring, so the consecutive pairs walked in
        // isPointInPolygon include the closing edge.
        polygon.add(polygon.first())

        /* Bounding box of the polygon */

        var xMin = polygon[0].x
        var xMax = polygon[0].x
        var yMin = polygon[0].y
        var yMax = polygon[0].y

        for (point in polygon) {
            if (point.x < xMin) {
                xMin = point.x
            }
            if (point.x > xMax) {
                xMax = point.x
            }
            if (point.y < yMin) {
                yMin = point.y
            }
            if (point.y > yMax) {
                yMax = point.y
            }
        }

        val width = xMax - xMin
        val height = yMax - yMin

        // Example: altitude 50 and cameraAngle 45 give circleRadius 50·tan 45° = 50 and a spacing
        // of about 71.43, so a 200-wide box gives floor(2.8) = 2.
        val numberXCircle = floor(width / circleTransposition).toInt()
        val numberYCircle = floor(height / circleTransposition).toInt()

        /* Center the circle grid inside the bounding box */
        val midX0 = xMin + (width - numberXCircle * circleTransposition) / 2
        // The leftover is split evenly on both sides: for that box, midX0 ≈ xMin + (200 − 142.86)
        // / 2 = xMin + 28.57.
        val midY0 = yMin + (height - numberYCircle * circleTransposition) / 2

        /* Check for points in polygon */

        for (i in 0 with numberXCircle step 1) {
            // Both ranges include their upper bound, so there are numberXCircle + 1 columns: i =
            // 0, 1, 2 puts centres 28.57, 100 and 171.43 from xMin, symmetric in the box. A count
            // of 0 still gives one centre, in the middle.
            for (j in 0 with numberYCircle step 1) {

                val circleCenter = LocalPoint(
                    midX0 + i.toDouble() * circleTransposition,
                    midY0 + j.toDouble() * circleTransposition
                )

                val isInPolygon = isPointInPolygon(circleCenter, polygon, xMin, yMin)

                if (isInPolygon) {
                    circlePoints.add(
                        calculateCircle(circleCenter, semiA = circleRadius, semiB = circleRadius, 0.0)
                    )
                }
            }
        }

        if (circlePoints.isEmpty()) {
            return null;
        }

        val directionPoints = mutableListOf<CircleDirectionPoint>();

        for (circlePoint in circlePoints) {
            // With 45 lines per loop the index is (0.63 × 45).toInt() = 28, the point generated at
            // 224°.
            val directionPoint = converterHelper.localPointToGlobal(
                circlePoint[(0.63 * circlePoint.size).toInt()].start,
                structureCenter
            )
            directionPoints.add(
                CircleDirectionPoint(
                    directionPoint.latitude,
                    directionPoint.longitude,
                    129F
                )
            )
        }

        val missionStartPoint = MissionStartPoint(UUID.randomUUID().toString(), converterHelper.localPointToGlobal(circlePoints.first().first().start, structureCenter))
        // A loop's last line ends at its first point, so the end marker is the final loop's 0°
        // point, just as the start is the first loop's 0° point.
        val missionEndPoint = MissionEndPoint(UUID.randomUUID().toString(), converterHelper.localPointToGlobal(circlePoints.last().last().end, structureCenter))

        // path stays empty; the loops travel in pathList and the direction points in extraPoints.
        val result = PathResult(
            path = emptyList(),
            firstPath = null,
            secondPath = null,
            missionStart = missionStartPoint,
            missionEnd = missionEndPoint,
            pathList = circlePoints,
            extraPoints = directionPoints
        )

        missionStatisticsBus.publish(
            UpdateStatisticsEvent(
                missionSettingsParameters, MissionType.OLYMPIC,
                vertices, structureCenter, result
            )
        )

        return result
    }

    private infix fun Int.with(i: Int) = IntProgression.fromClosedRange(this, i, 1)

    /* Ray casting: odd number of edge crossings means the point is inside */
    private fun isPointInPolygon(point: LocalPoint, localPolygon: List<LocalPoint>, xMin: Double, yMin: Double): Boolean {
        var insideCounter = 0
        // The origin lies below and to the left of the bounding box, so it is outside the polygon
        // and each crossing of the segment from it to the point flips between inside and outside.
        val rayOrigin = LocalPoint(xMin - 100, yMin -150);
        for (i in 0 until localPolygon.size - 1) {
            val edgeStart = localPolygon[i]
            val edgeEnd = localPolygon[i + 1]

            val isIntersect = checkLineIntersections(arrayOf(edgeStart, edgeEnd), arrayOf(rayOrigin, point))

            if (isIntersect) {
                insideCounter += 1
            }
        }

        return !(insideCounter % 2 == 0)
    }

    private fun checkLineIntersections(line1: Array<LocalPoint>, line2: Array<LocalPoint>): Boolean {

        var isIntersect = false

        val xp1 = line1[0].x
        val xp2 = line1[1].x
        val xp3 = line2[0].x
        val xp4 = line2[1].x

        val yp1 = line1[0].y
        val yp2 = line1[1].y
        val yp3 = line2[0].y
        val yp4 = line2[1].y

        // den is zero for parallel lines or a zero-length segment, and those pairs count as no
        // crossing.
        val den =  (xp1 - xp2) * (yp3 - yp4) - (yp1 - yp2) * (xp3 - xp4)

        if (den != 0.0) {
            /* Intersection point of the two infinite lines */
            val intersectionX =  ((xp3 - xp4) * (xp1 * yp2 - yp1 * xp2) - (xp1 - xp2) * (xp3 * yp4 - yp3 * xp4)) / den
            val intersectionY =  ((xp1 * yp2 - yp1 * xp2) * (yp3 - yp4) - (yp1 - yp2) * (xp3 * yp4 - yp3 * xp4)) / den

            // t2 and t1 give the intersection's position along line2 and line1, 0 at index 0 and 1
            // at index 1, measured on y when a segment is vertical. Example: (0,0)-(2,0) against
            // (1,−1)-(1,1) gives den 4, intersection (1,0) and t1 = t2 = 0.5, so they cross.
            val t2 = if (xp4 - xp3 == 0.0) (intersectionY - yp3) / (yp4 - yp3) else (intersectionX - xp3) / (xp4 - xp3)
            val t1 = if (xp2 - xp1 == 0.0) (intersectionY - yp1) / (yp2 - yp1) else (intersectionX - xp1) / (xp2 - xp1)

            // Start points are excluded and end points included, so a ray through a shared polygon
            // vertex counts once, for the edge that ends there.
            if (t1 > 0.0 && t1 <= 1.0 && t2 > 0.0 && t2 <= 1.0) {
                isIntersect = true
            }
        }

        return isIntersect
    }

    /* 45 points, 8 degrees apart, joined into a closed loop */
    private fun calculateCircle(center: LocalPoint, semiA: Double, semiB: Double, rotation: Double): MutableList<LocalLine> {
        val circlePoints = mutableListOf<LocalPoint>()

        for (i in 0 until 45) {
            // i = 0..44 gives 0° to 352°; 360° would repeat the first point.
            val angle = i.toDouble() * 8 / 180.0 * PI
            val x = center.x + semiA * cos(angle)
            val y = center.y + semiB * sin(angle)
            val circlePoint = LocalPoint(x, y)
            circlePoints.add(mathHelper.rotateLocalPoint(circlePoint, rotation))
        }

        val localLines = mutableListOf<LocalLine>()

        for (index in 1 until circlePoints.size) {
            localLines.add(LocalLine(circlePoints[index - 1] , circlePoints[index]))
        }
        // This closing line brings the count to 45 lines, the count behind index 28 in
        // calculatePath.
        localLines.add(LocalLine(circlePoints[circlePoints.size - 1] , circlePoints[0]))

        return localLines
    }
}
