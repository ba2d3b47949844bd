/*
 * Plans a road-corridor mission: numOfLines lanes follow the vertex line and are flown in
 * alternating directions. calculatePath removes repeated vertices, converts the rest to local
 * coordinates, builds for each edge a perpendicular scaled to the lane spacing, and combines
 * vertices with these normals through mathHelper, joining neighbouring edges at the intersection
 * of their lane lines. The lanes, their LocalLines and start and end markers form a
 * RoadPathResult, which is published on the statistics bus. createPathPolygon turns such lane
 * point lists into a GeoJSON corridor outline.
 */
package si.cynevia.pilot.missionEditor.path.road

import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import java.util.UUID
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

class RoadPathHelper(
    private val converterHelper: CoordinateConverterHelper,
    private val mathHelper: MathHelper,
    private val missionStatisticsBus: MissionStatisticsBus
) : PathHelper {

    override fun calculatePath(
        vertices: List<VertexPoint>,
        structureCenter: StructureCenterPoint,
        missionSettingsParameters: MissionSettingsParameters,
    ): PathResult? {

        // Keeps the first occurrence of each latitude/longitude pair in input order; any later
        // repeat is dropped, not only an adjacent one.
        val vertexSet = HashSet<Pair<Double?, Double?>>()
        val uniqueVertices = vertices.filter { point ->
            vertexSet.add(Pair(point.latitude, point.longitude))
        }

        if (uniqueVertices.size < 2) {
            return null
        }

        /* VARIABLE INIT */

        val pathPoints = mutableListOf<List<LocalPoint>>()
        val path = mutableListOf<LocalLine>()

        // Lane spacing is sensor width over focal length, times altitude, times the
        // non-overlapping share. Example: 13.2 / 8.8 × 100 × (1 − 0.7) = 45.
        val fullRoadWidth = missionSettingsParameters.cameraSenzorSize.width.toDouble() /
                missionSettingsParameters.cameraFocalLength * missionSettingsParameters.altitude *
                (1 - missionSettingsParameters.sideOverlap)

        /* Convert points to local plane */

        val localVertices = mutableListOf<LocalPoint>()

        for (vertex in uniqueVertices) {
            localVertices.add(converterHelper.globalPointToLocal(vertex, structureCenter))
        }

        /* Calculate edge normals */

        val segmentSize = localVertices.size - 1
        val vectorNormal = mutableListOf<LocalPoint>()
        val vectorEdge = mutableListOf<LocalPoint>()

        for (edge in 0 until segmentSize) {

            val vector = mathHelper.subtract(localVertices[edge + 1], localVertices[edge])
            val distance = mathHelper.distance(vector)
            // (y, −x) is perpendicular to (x, y) and is scaled by fullRoadWidth / distance.
            // Example: edge (3, 4) with distance 5 and width 45 gives (36, −27), which is itself
            // 45 long.
            val normal = LocalPoint(
                vector.y * fullRoadWidth / distance,
                -1 * (vector.x * fullRoadWidth / distance)
            )
            vectorEdge.add(vector)
            vectorNormal.add(normal)
        }


        for (lane in 1 with missionSettingsParameters.numOfLines step 1) {

            val lanePoints = mutableListOf<LocalPoint>()

            // Ordinals centre on zero: 3 lanes give −1, 0 and 1, while 2 lanes give −0.5 and 0.5.
            val lineOrdinal = lane.toDouble() - ((missionSettingsParameters.numOfLines + 1).toDouble() / 2)

            /* First line */
            lanePoints.add(
                mathHelper.sum(
                    localVertices[0],
                    lineOrdinal,
                    vectorNormal[0]
                )
            )

            /* Multiple lines in between based on intersection of corner lines */
            for (edge in 1 until segmentSize) {

                // For each interior vertex, one line runs from the previous vertex's lane point
                // along the incoming edge and one runs from this vertex's lane point along the
                // outgoing edge; their intersection is the lane corner. With two vertices there is
                // no interior vertex, so each lane has just two points.
                val corner1Point1 = mathHelper.sum(
                    localVertices[edge - 1],
                    lineOrdinal,
                    vectorNormal[edge - 1]
                )
                val corner1Point2 = mathHelper.sum(
                    corner1Point1,
                    1.0,
                    vectorEdge[edge - 1]
                )
                val corner2Point1 = mathHelper.sum(
                    localVertices[edge],
                    lineOrdinal,
                    vectorNormal[edge]
                )
                val corner2Point2 = mathHelper.sum(
                    corner2Point1,
                    1.0,
                    vectorEdge[edge]
                )

                val intersectionPoint = mathHelper.intersection(corner1Point1, corner1Point2, corner2Point1, corner2Point2)
                lanePoints.add(intersectionPoint)
            }

            /* Last line */
            lanePoints.add(
                mathHelper.sum(
                    localVertices.last(),
                    lineOrdinal,
                    vectorNormal.last()
                )
            )

            /* Connect lane points in line */
            if (lanePoints.size > 0) {
                // Even lanes go through mathHelper.flipPath and odd ones keep the vertex order, so
                // neighbouring lanes alternate.
                if (lane % 2 == 0) {
                    pathPoints.add(mathHelper.flipPath(lanePoints))
                } else {
                    pathPoints.add(lanePoints)
                }
            }
        }

        /* Create trajectory lists */

        for (pathPoint in pathPoints) {
            // Only segments within a lane are made; nothing joins one lane's end to the next
            // lane's start.
            for (point in 0 until pathPoint.size - 1) {
                path.add(LocalLine(pathPoint[point], pathPoint[point + 1]))
            }
        }

        /* Map UI Points */

        val missionStartPoint = MissionStartPoint(UUID.randomUUID().toString(), converterHelper.localPointToGlobal(path.first().start, structureCenter))
        // The start is the first point of lane 1 and the end is the final point of the last lane.
        val missionEndPoint = MissionEndPoint(UUID.randomUUID().toString(), converterHelper.localPointToGlobal(path.last().end, structureCenter))

        val result = RoadPathResult(pathPoints, path, missionStartPoint, missionEndPoint)

        // The event receives the original vertices, duplicates included.
        missionStatisticsBus.publish(
            UpdateStatisticsEvent(
                missionSettingsParameters, MissionType.ROAD,
                vertices, structureCenter, result
            )
        )

        return result
    }

    fun createPathPolygon(
        pathPoints: List<List<LocalPoint>>,
        structureCenter: StructureCenterPoint,
        numOfLines: Int
    ): Feature? {
        // The outline needs both a first and a last lane to form its two sides.
        if (pathPoints.size < 2) {
            return null
        }

        val polygon = mutableListOf<MutableList<Point>>(mutableListOf())

        for (leftLocalPoint in pathPoints.first()) {
            val globalPoint = converterHelper.localPointToGlobal(leftLocalPoint, structureCenter)
            // GeoJSON points take longitude first.
            polygon[0].add(Point.fromLngLat(globalPoint.longitude, globalPoint.latitude))
        }

        // numOfLines must match the value calculatePath used. An even count means the last lane
        // went through flipPath there, so it is added as stored. An odd count means it was kept in
        // vertex order, so it is reversed here to run back toward the start.
        if (numOfLines % 2 == 0) {
            for (rightLocalPoint in pathPoints.last()) {
                val globalPoint = converterHelper.localPointToGlobal(rightLocalPoint, structureCenter)
                polygon[0].add(Point.fromLngLat(globalPoint.longitude, globalPoint.latitude))
            }
        } else {
            for (rightLocalPoint in pathPoints.last().reversed()) {
                val globalPoint = converterHelper.localPointToGlobal(rightLocalPoint, structureCenter)
                polygon[0].add(Point.fromLngLat(globalPoint.longitude, globalPoint.latitude))
            }
        }

        // A GeoJSON ring must end on its first point.
        polygon[0].add(polygon[0][0])

        return Feature.fromGeometry(Polygon.fromLngLats(polygon))
    }

    /**
     * This is a closed range with both ends included, and it is empty when i is below the
     * receiver.
     */
    private infix fun Int.with(i: Int) = IntProgression.fromClosedRange(this, i, 1)
}
