/*
 * Builds an elliptical orbit path around a structure from four vertex points. The vertices are
 * moved into local coordinates, and half of each diagonal becomes one semi-axis of the ellipse.
 * Forty-five sampled points are rotated by the structure angle and joined into a closed ring of
 * lines. A camera angle override is published on the settings bus first. The finished result, with
 * start, end and a direction marker, is then published on the statistics bus and returned.
 */
package si.cynevia.pilot.missionEditor.path.circle

import java.util.UUID

import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

import si.cynevia.pilot.bus.missionSettings.MissionSettingsBus
import si.cynevia.pilot.bus.missionSettings.events.camera.SettingsCameraAngleOverrideEvent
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

class CirclePathHelper(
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
        // With no vertices there is nothing to measure, so there is no result.
        if (vertices.isEmpty()) {
            return null
        }

        val localVertices = vertices.map {
            converterHelper.globalPointToLocal(it, structureCenter)
        }

        // Reads indices 0 to 3, so at least four vertices are expected. a is half the distance
        // from vertex 0 to vertex 2 and b is half the distance from 1 to 3; they are the x and y
        // semi-axes.
        val a = mathHelper.distance(listOf(localVertices[0], localVertices[2])) / 2
        val b = mathHelper.distance(listOf(localVertices[1], localVertices[3])) / 2

        val path = mutableListOf<LocalPoint>()
        // 45 samples at 8° steps cover 0° to 352°. The closing line below supplies the last 8°.
        val maxPoints = 180 / 4
        for (i in 0 until maxPoints) {
            // Converts i·8 degrees to radians, so i = 10 gives 80°.
            val alpha = i.toDouble() * 8 / 180 * PI
            val x = cos(alpha) * a
            val y = sin(alpha) * b
            // Points are made on an axis-aligned ellipse and then rotated by the structure angle,
            // so the ellipse follows the structure's orientation.
            path.add(
                mathHelper.rotateLocalPoint(
                    LocalPoint(x, y),
                    missionSettingsParameters.structureRotationAngle
                )
            )
        }

        val pathLines = mutableListOf<LocalLine>()
        for (i in 1 until path.size) {
            val start = path[i - 1]
            val end = path[i]
            pathLines.add(LocalLine(start, end))
        }
        // Closes the ring, giving 45 lines in all. The last line ends at path[0], so the start and
        // end markers fall on the same spot.
        pathLines.add(LocalLine(path[path.size - 1], path[0]))

        // Angle in degrees whose tangent is the smaller semi-axis over the altitude. With min(a,
        // b) = 50 and altitude 50 it is 45°, so the override sent is 90 − 45 = 45.
        val angle = ((atan(min(a, b) / missionSettingsParameters.altitude)) / PI) * 180.0
        missionSettingsBus.publish(
            SettingsCameraAngleOverrideEvent(
                (90
                        - angle)
            )
        )

        // 45 × 0.63 = 28.35, which truncates to index 28, the point at 224° before rotation.
        val directionPointIndex = (path.size * 0.63).toInt()
        val directionPoint = path[directionPointIndex]

        val directionPointGlobal =
            converterHelper.localPointToGlobal(directionPoint, structureCenter)

        val missionStart = MissionStartPoint(
            id = UUID.randomUUID().toString(),
            point = converterHelper.localPointToGlobal(
                pathLines.first().start,
                structureCenter
            )
        )

        val missionEnd = MissionEndPoint(
            id = UUID.randomUUID().toString(),
            point = converterHelper.localPointToGlobal(
                pathLines.last().end,
                structureCenter
            )
        )

        // firstPath repeats the full ring and secondPath is null, because the circle is built as
        // one part.
        val result = PathResult(
            path = pathLines,
            firstPath = pathLines,
            secondPath = null,
            missionStart = missionStart,
            missionEnd = missionEnd,
            extraPoints = listOf(
                CircleDirectionPoint(
                    latitude = directionPointGlobal.latitude,
                    longitude = directionPointGlobal.longitude,
                    rotation = 129f
                )
            )
        )

        // Published only after the result exists, so the statistics event can carry it along with
        // MissionType.CIRCLE.
        missionStatisticsBus.publish(
            UpdateStatisticsEvent(
                missionSettingsParameters = missionSettingsParameters,
                missionType = MissionType.CIRCLE,
                vertices = vertices,
                structureCenter = structureCenter,
                pathResult = result
            )
        )

        return result
    }

}
