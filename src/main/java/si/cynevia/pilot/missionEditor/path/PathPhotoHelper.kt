/*
 * Computes where a drone mission takes its photos and, for dome and olympic missions, builds DJI
 * waypoints that carry gimbal pitch actions and headings. calculatePhotosLocations dispatches on
 * the mission type. Grid, polygon and road missions sample points along the local path lines
 * already held in PathResult. Circle, dome and olympic missions place points on ellipses, either
 * around the structure centre or around grid nodes inside the polygon. All geometry is done in
 * local coordinates relative to the structure centre, rotated by structureRotationAngle where
 * applied, and converted to LatLng through CoordinateConverterHelper. The olympic calculation
 * writes a fixed angleBetweenImages back into the settings object it receives, so the caller sees
 * that change afterwards.
 */
package si.cynevia.pilot.missionEditor.path

import com.mapbox.mapboxsdk.geometry.LatLng

import dji.common.mission.waypoint.Waypoint
import dji.common.mission.waypoint.WaypointAction
import dji.common.mission.waypoint.WaypointActionType

import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin
import kotlin.math.tan

import si.cynevia.pilot.helpers.CoordinateConverterHelper
import si.cynevia.pilot.helpers.MathHelper
import si.cynevia.pilot.helpers.modulo
import si.cynevia.pilot.missionEditor.MissionSettingsParameters
import si.cynevia.pilot.missionEditor.model.LocalLine
import si.cynevia.pilot.missionEditor.model.MissionType
import si.cynevia.pilot.missionEditor.model.PhotoLocation
import si.cynevia.pilot.missionEditor.model.points.LocalPoint
import si.cynevia.pilot.missionEditor.model.points.MapPoint
import si.cynevia.pilot.missionEditor.model.points.StructureCenterPoint
import si.cynevia.pilot.missionEditor.model.points.VertexPoint

class PathPhotoHelper {
    private val converterHelper = CoordinateConverterHelper()
    private val mathHelper = MathHelper()

    /**
     * Grid and polygon share the same line sampling. Road also uses pathResult.path but first
     * groups it into connected runs. Circle, dome and olympic ignore pathResult and work from the
     * vertices and the structure centre.
     */
    private fun calculateLocationsOfPhotos(
        missionSettingsParameters: MissionSettingsParameters,
        missionType: MissionType,
        vertices: List<VertexPoint>,
        structureCenter: StructureCenterPoint,
        pathResult: PathResult
    ): List<LatLng> {
        return when (missionType) {
            MissionType.GRID -> calculateGridPhotosLocations(
                missionSettingsParameters,
                structureCenter,
                pathResult.path
            )

            MissionType.POLYGON -> calculateGridPhotosLocations(
                missionSettingsParameters,
                structureCenter,
                pathResult.path
            )

            MissionType.CIRCLE -> calculateCirclePhotosLocations(
                missionSettingsParameters,
                vertices,
                structureCenter
            )

            MissionType.ROAD -> calculateRoadPhotosLocations(
                missionSettingsParameters,
                structureCenter,
                pathResult.path
            )

            MissionType.DOME -> calculateDomePhotosLocations(
                missionSettingsParameters,
                vertices,
                structureCenter,
            )

            MissionType.OLYMPIC -> calculateOlympicPhotosLocations(
                missionSettingsParameters,
                vertices,
                structureCenter
            )
        }
    }

    /**
     * Keeps the order of the computed points and wraps each one in a PhotoLocation whose first
     * argument is null.
     */
    fun calculatePhotosLocations(
        missionSettingsParameters: MissionSettingsParameters,
        missionType: MissionType,
        vertices: List<VertexPoint>,
        structureCenter: StructureCenterPoint,
        pathResult: PathResult
    ): List<PhotoLocation> {
        val photoLocations = mutableListOf<PhotoLocation>()

        // map is used only for its side effect of filling photoLocations; the list it returns is
        // discarded.
        calculateLocationsOfPhotos(
            missionSettingsParameters,
            missionType,
            vertices,
            structureCenter,
            pathResult
        )
            .map { photoLocation ->
                photoLocations.add(PhotoLocation(null, photoLocation))
            }

        return photoLocations
    }

    /**
     * Each path line contributes both its start and its end, so a point shared by two consecutive
     * lines appears twice in the result.
     */
    fun calculateGridPhotosLocations(
        missionSettingsParameters: MissionSettingsParameters,
        structureCenter: StructureCenterPoint,
        path: List<LocalLine>
    ): List<LatLng> {
        val locations = mutableListOf<LatLng>()
        path.map { pathLine ->
            getPhotoLocations(missionSettingsParameters, pathLine).map { location ->
                locations.add(converterHelper.localPointToGlobal(location, structureCenter))
            }
        }
        return locations
    }

    fun getPhotoLocations(
        missionSettingsParameters: MissionSettingsParameters,
        line: LocalLine
    ): List<LocalPoint> {
        // Spacing is sensor height / focal length * altitude, which is the ground footprint along
        // the flight direction, times the share not overlapped. For example, sensor 8.8, focal
        // 8.8, altitude 100 and frontOverlap 0.8 give 1 * 100 * 0.2 = 20 in altitude units.
        val distanceBetweenPhotos =
            missionSettingsParameters.cameraSenzorSize.height.toDouble() / missionSettingsParameters.cameraFocalLength * missionSettingsParameters.altitude * (1 - missionSettingsParameters.frontOverlap)

        val photosLocation = mutableListOf<LocalPoint>()
        // Start and end are always added, even when the line is shorter than the spacing, and the
        // points between them come from calculatePointOnLine.
        photosLocation.add(line.start)

        photosLocation.addAll(
            mathHelper.calculatePointOnLine(
                line,
                distanceBetweenPhotos
            )
        )
        photosLocation.add(line.end)

        return photosLocation
    }

    /**
     * Needs at least four vertices. The semi-axes come from the opposite pairs 0–2 and 1–3, so
     * with one to three vertices the indexing below throws.
     */
    fun calculateCirclePhotosLocations(
        missionSettingsParameters: MissionSettingsParameters,
        vertices: List<VertexPoint>,
        structureCenter: StructureCenterPoint
    ): List<LatLng> {
        if (vertices.isEmpty()) return listOf()

        val localVertices = mutableListOf<LocalPoint>()
        vertices.map { vertex ->
            localVertices.add(converterHelper.globalPointToLocal(vertex, structureCenter))
        }

        val r1 = mathHelper.distance(listOf(localVertices[0], localVertices[2])) / 2
        val r2 = mathHelper.distance(listOf(localVertices[1], localVertices[3])) / 2

        val photosCenterLocations = mutableListOf<LatLng>()

        // Rounds up, so for a 25° step 360 / 25 = 14.4 gives 15 photos, and the last gap, from
        // 350° back to 360°, is only 10°.
        val photoCount = ceil(360.0 / missionSettingsParameters.angleBetweenImages).toInt()
        for (i in 0..<photoCount) {
            // Step and path angle are converted from degrees to radians. For a 30° step and
            // pathAngle 90, i = 1 gives 120°, about 2.094 rad.
            val angle =
                i * missionSettingsParameters.angleBetweenImages / 180.0 * Math.PI + missionSettingsParameters.pathAngle / 180.0 * Math.PI
            // Parametric ellipse with semi-axes r1 along local x and r2 along local y. The point
            // is rotated by structureRotationAngle before conversion to LatLng.
            val x = r1 * cos(angle)
            val y = r2 * sin(angle)
            val photoCenterLocal = LocalPoint(x, y)
            val rotatedPhotoCenterLocal = mathHelper.rotateLocalPoint(
                photoCenterLocal,
                missionSettingsParameters.structureRotationAngle
            )
            photosCenterLocations.add(
                converterHelper.localPointToGlobal(
                    rotatedPhotoCenterLocal,
                    structureCenter
                )
            )
        }

        return photosCenterLocations
    }

    /**
     * Inside each connected run, every line adds its start and interior points but not its end,
     * and the run's final end is appended once. A run A→B, B→C therefore yields A, the points
     * between A and B, B, the points between B and C, then C, with no repeated joints.
     */
    fun calculateRoadPhotosLocations(
        missionSettingsParameters: MissionSettingsParameters,
        structureCenter: StructureCenterPoint,
        path: List<LocalLine>
    ): List<LatLng> {
        val locations = mutableListOf<LatLng>()
        preparePathForRoad(path).map { roadPart ->
            roadPart.map { pathLine ->
                getRoadPhotoLocations(missionSettingsParameters, pathLine).map { location ->
                    locations.add(converterHelper.localPointToGlobal(location, structureCenter))
                }
            }
            locations.add(
                converterHelper.localPointToGlobal(
                    roadPart.last().end,
                    structureCenter
                )
            )
        }

        return locations
    }

    // Splits the path into runs of connected lines (each line starting where the previous one ends)
    fun preparePathForRoad(path: List<LocalLine>): List<List<LocalLine>> {
        val pathParts = mutableListOf<List<LocalLine>>()
        val currentPathPart = mutableListOf<LocalLine>()
        path.map { pathLine ->
            if (currentPathPart.isEmpty()) {
                currentPathPart.add(pathLine)
            } else if (currentPathPart.last().end == pathLine.start) {
                currentPathPart.add(pathLine)
            } else {
                // map builds a new list, so clearing currentPathPart next does not empty the part
                // just stored.
                pathParts.add(currentPathPart.map { it.copy() })
                currentPathPart.clear()
                currentPathPart.add(pathLine)
            }
        }
        // The last run is added uncopied; an empty path yields no run at all, so the caller's
        // roadPart.last() always has a line.
        if (currentPathPart.isNotEmpty()) {
            pathParts.add(currentPathPart)
        }

        return pathParts
    }

    /**
     * Same spacing as getPhotoLocations but leaves out line.end; calculateRoadPhotosLocations
     * appends the end of each run itself.
     */
    fun getRoadPhotoLocations(
        missionSettingsParameters: MissionSettingsParameters,
        line: LocalLine
    ): List<LocalPoint> {
        val distanceBetweenPhotos =
            missionSettingsParameters.cameraSenzorSize.height.toDouble() / missionSettingsParameters.cameraFocalLength * missionSettingsParameters.altitude * (1 - missionSettingsParameters.frontOverlap)

        val photosLocation = mutableListOf<LocalPoint>()
        photosLocation.add(line.start)

        photosLocation.addAll(
            mathHelper.calculatePointOnLine(
                line,
                distanceBetweenPhotos
            )
        )

        return photosLocation
    }

    /**
     * Builds three elliptical rings, needing at least four vertices like the circle case. Ring C
     * uses the vertex-derived semi-axes a and b at altitudeC, and rings B and A shrink them by the
     * cosine of their camera angle. The result lists ring A, then B, then C.
     */
    fun calculateDomeWaypoints(
        missionSettingsParameters: MissionSettingsParameters,
        vertices: List<VertexPoint>,
        structureCenter: StructureCenterPoint
    ): List<Waypoint> {
        if (vertices.isEmpty()) return listOf()

        val cameraAngleC = missionSettingsParameters.cameraAngleC / 180.0 * Math.PI
        val cameraAngleB =
            missionSettingsParameters.cameraAngleB / 180.0 * Math.PI
        val cameraAngleA =
            missionSettingsParameters.cameraAngleA / 180.0 * Math.PI

        val localVertices = mutableListOf<LocalPoint>()
        vertices.map { vertex ->
            localVertices.add(converterHelper.globalPointToLocal(vertex, structureCenter))
        }

        val a = mathHelper.distance(listOf(localVertices[0], localVertices[2])) / 2
        val b = mathHelper.distance(listOf(localVertices[1], localVertices[3])) / 2
        val ratio = a / b
        // Because a = b * ratio, ring C's axes equal slant * cos(C) * ratio and slant * cos(C), so
        // all three rings follow one rule and keep the same a/b ratio. For example, b = 30 and C =
        // 30° give slant ≈ 34.64; B = 60° then gives b2 ≈ 17.32, and A = 90° gives a radius near
        // zero.
        val slant = b / cos(cameraAngleC)

        val angleBetweenImages = missionSettingsParameters.angleBetweenImages
        val pathAngle = missionSettingsParameters.pathAngle
        // toInt drops any fractional altitude before it is used as a Double again; altitudes B and
        // A below are truncated the same way.
        val altitudeC = missionSettingsParameters.altitudeC.toInt()
        val gimbalAngleC = missionSettingsParameters.cameraAngleC
        val structureRotationAngle = missionSettingsParameters.structureRotationAngle

        // The camera angle is negated for the gimbal pitch, so cameraAngleC 30 becomes pitch -30.
        val wpsC = calculateDomeCircle(
            angleBetweenImages,
            pathAngle,
            structureCenter,
            a,
            b,
            altitudeC.toDouble(),
            (-1 * gimbalAngleC),
            structureRotationAngle
        )

        val gimbalAngleB =
            missionSettingsParameters.cameraAngleB
        val a2 =
            slant * cos(cameraAngleB) * ratio
        val b2 = slant * cos(cameraAngleB)
        val wpsB = calculateDomeCircle(
            missionSettingsParameters.angleBetweenImages,
            missionSettingsParameters.pathAngle,
            structureCenter,
            a2,
            b2,
            missionSettingsParameters.altitudeB.toInt().toDouble(),
            (-1 * gimbalAngleB),
            structureRotationAngle
        )

        val gimbalAngleA =
            missionSettingsParameters.cameraAngleA
        val a3 =
            slant * cos(cameraAngleA) * ratio
        val b3 = slant * cos(cameraAngleA)
        val wpsA = calculateDomeCircle(
            missionSettingsParameters.angleBetweenImages,
            missionSettingsParameters.pathAngle,
            structureCenter,
            a3,
            b3,
            missionSettingsParameters.altitudeA.toInt().toDouble(),
            (-1 * gimbalAngleA),
            structureRotationAngle
        )

        val waypoints = mutableListOf<Waypoint>()
        waypoints.addAll(wpsA)
        waypoints.addAll(wpsB)
        waypoints.addAll(wpsC)

        return waypoints
    }

    /**
     * Samples the ellipse exactly as calculateCirclePhotosLocations does, but emits waypoints at a
     * fixed altitude. Only the first waypoint of each ring gets the GIMBAL_PITCH action.
     */
    private fun calculateDomeCircle(
        angleBetweenImages: Float,
        pathAngle: Double,
        structureCenter: StructureCenterPoint,
        a: Double,
        b: Double,
        altitude: Double,
        gimbalPitch: Int,
        rotation: Double
    ): MutableList<Waypoint> {
        val wps = mutableListOf<Waypoint>()
        val photoCount = ceil(360 / angleBetweenImages.toDouble()).toInt()
        for (i in 0..<photoCount) {
            val angle =
                i * angleBetweenImages / 180.0 * Math.PI + pathAngle / 180.0 * Math.PI
            val x = a * cos(angle)
            val y = b * sin(angle)
            val photoCenterLocal = LocalPoint(x, y)
            val rotatedPhotoCenterLocal =
                mathHelper.rotateLocalPoint(photoCenterLocal, rotation)
            val photosCenterLocation =
                converterHelper.localPointToGlobal(
                    rotatedPhotoCenterLocal,
                    structureCenter
                )
            val currentWaypoint =
                Waypoint(
                    photosCenterLocation.latitude,
                    photosCenterLocation.longitude,
                    altitude.toFloat()
                )
            if (i == 0) {
                currentWaypoint.addAction(
                    WaypointAction(
                        WaypointActionType.GIMBAL_PITCH,
                        gimbalPitch
                    )
                )
            }
            wps.add(currentWaypoint)
        }
        return wps
    }

    /**
     * Reduces the dome waypoints to their coordinates; altitude and actions are dropped.
     */
    fun calculateDomePhotosLocations(
        missionSettingsParameters: MissionSettingsParameters,
        vertices: List<VertexPoint>,
        structureCenter: StructureCenterPoint
    ): List<LatLng> {
        return calculateDomeWaypoints(
            missionSettingsParameters,
            vertices,
            structureCenter
        ).map { waypoint ->
            LatLng(waypoint.coordinate.latitude, waypoint.coordinate.longitude)
        }.toList()
    }

    fun calculateOlympicPhotosLocations(
        missionSettingsParameters: MissionSettingsParameters,
        vertices: List<VertexPoint>,
        structureCenter: StructureCenterPoint
    ): List<LatLng> {
        return calculateOlympicWaypoints(vertices, structureCenter, missionSettingsParameters)
            .map { waypoint ->
                LatLng(waypoint.coordinate.latitude, waypoint.coordinate.longitude)
            }.toList()
    }

    /**
     * Places a circle of waypoints around every node of a regular grid that falls inside the
     * polygon. The polygon may have any number of vertices but must not be empty.
     */
    fun calculateOlympicWaypoints(
        vertices: List<VertexPoint>,
        structureCenter: StructureCenterPoint,
        missionSettingsParameters: MissionSettingsParameters
    ): List<Waypoint> {
        if (vertices.isEmpty()) return listOf()

        val waypoints = mutableListOf<Waypoint>()
        val angle = 18.0
        // Writes 18° back into the caller's settings, which gives 20 photos per circle and also
        // changes the value used later through missionSettingsParameters.
        missionSettingsParameters.angleBetweenImages = angle.toFloat()
        // Circle radius is altitude * tan(90° - cameraAngle), and the grid spacing a is b divided
        // by 0.7. For altitude 50 and cameraAngle 45, b = 50 and a ≈ 71.43.
        val b = missionSettingsParameters.altitude * tan((90 - missionSettingsParameters.cameraAngle) / 180.0 * Math.PI)
        val a = b / 0.7

        val localVertices = mutableListOf<LocalPoint>()
        vertices.map { vertex ->
            localVertices.add(converterHelper.globalPointToLocal(vertex, structureCenter))
        }
        // Repeats the first vertex so the edge loop in isPointInPolygon also covers the closing
        // edge; the duplicate does not change the bounding box.
        localVertices.add(localVertices.first())

        var xMin = localVertices[0].x
        var xMax = localVertices[0].x
        var yMin = localVertices[0].y
        var yMax = localVertices[0].y

        localVertices.map { localPoint ->
            if (localPoint.x < xMin) xMin = localPoint.x
            if (localPoint.x > xMax) xMax = localPoint.x
            if (localPoint.y < yMin) yMin = localPoint.y
            if (localPoint.y > yMax) yMax = localPoint.y
        }

        // Grid of circle centres spaced by a, centred within the bounding box
        val widthPoly = xMax - xMin
        val heightPoly = yMax - yMin
        // The loops below are inclusive, giving numNodes + 1 nodes per axis, and the leftover
        // space is split equally on both sides. A width of 300 with a ≈ 71.43 gives floor(4.2) =
        // 4, so 5 columns with about 7.14 padding on each side.
        val numNodesWidth = floor(widthPoly / a).toInt()
        val numNodesHeight = floor(heightPoly / a).toInt()
        val paddingXNodes = (widthPoly - a * numNodesWidth) / 2
        val paddingYNodes = (heightPoly - a * numNodesHeight) / 2
        for (i in 0..numNodesWidth) {
            for (j in 0..numNodesHeight) {
                val currentWaypoint = LocalPoint(
                    xMin + paddingXNodes + i * a,
                    yMin + paddingYNodes + j * a
                )
                // Only nodes inside the polygon get a circle. Passing b for both axes makes it a
                // true circle of radius b around the node.
                if (isPointInPolygon(currentWaypoint, localVertices, xMin, yMin)) {
                    waypoints.addAll(
                        calculateWaypoints(
                            currentWaypoint,
                            b,
                            b,
                            missionSettingsParameters.structureRotationAngle,
                            missionSettingsParameters.angleBetweenImages.toDouble(),
                            missionSettingsParameters.pathAngle,
                            structureCenter,
                            missionSettingsParameters.altitude.toFloat(),
                            (-1 * missionSettingsParameters.cameraAngle.toFloat()).toInt()
                        )
                    )
                }
            }
        }

        return waypoints
    }

    // Ray casting: counts edge crossings of a segment from a point outside the bounding box
    private fun isPointInPolygon(
        point: LocalPoint,
        localPolygon: MutableList<LocalPoint>,
        xMin: Double,
        yMin: Double
    ): Boolean {
        var intersectionCounter = 0
        for (i in 0..<localPolygon.size - 1) {
            if (checkLineIntersections(
                    arrayOf(
                        localPolygon[i],
                        localPolygon[i + 1]
                    ),
                    arrayOf(
                        LocalPoint(
                            xMin - 100,
                            yMin - 150
                        ), point
                    )
                )
            ) intersectionCounter++
        }

        return intersectionCounter % 2 != 0
    }

    private fun checkLineIntersections(
        line1: Array<LocalPoint>,
        line2: Array<LocalPoint>
    ): Boolean {
        val x1 = line1[0].x
        val x2 = line1[1].x
        val x3 = line2[0].x
        val x4 = line2[1].x
        val y1 = line1[0].y
        val y2 = line1[1].y
        val y3 = line2[0].y
        val y4 = line2[1].y
        // Determinant of the two infinite lines; zero means they are parallel or collinear, which
        // counts as no crossing.
        val den = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4)
        if (den != 0.0) {
            val a = x1 * y2 - y1 * x2
            val b = x3 * y4 - y3 * x4
            // Intersection of the infinite lines via the standard two-point determinant formula,
            // valid here because den is nonzero.
            val resX = (a * (x3 - x4) - (x1 - x2) * b) / den
            val resY = (a * (y3 - y4) - (y1 - y2) * b) / den
            // Position along each segment as a fraction, measured by x unless the segment is
            // vertical, in which case it is measured by y.
            val t2 =
                if (x4 - x3 == 0.0) (resY - y3) / (y4 - y3) else (resX - x3) / (x4 - x3)
            val t1 =
                if (x2 - x1 == 0.0) (resY - y1) / (y2 - y1) else (resX - x1) / (x2 - x1)
            // Accepts fractions in (0, 1]: a segment's start is excluded and its end included. A
            // crossing exactly at a shared polygon vertex is therefore counted once, and a tested
            // point lying on an edge counts as a crossing.
            return t2 > 0 && t2 <= 1.0 && t1 > 0 && t1 <= 1.0
        }

        return false
    }

    /**
     * Offsets the node by an ellipse point and then rotates the sum. The node's own position is
     * rotated about the structure centre too, so the whole grid turns with structureRotationAngle.
     */
    private fun calculateWaypoints(
        point: LocalPoint,
        a: Double,
        b: Double,
        rotation: Double,
        angleBetweenImages: Double,
        pathAngle: Double,
        polygonCenter: StructureCenterPoint,
        altitude: Float,
        gimbalPitch: Int
    ): MutableList<Waypoint> {
        val wps = mutableListOf<Waypoint>()
        val photoCount = ceil(360 / angleBetweenImages).toInt()
        for (i in 0..<photoCount) {
            val angle =
                i * angleBetweenImages / 180.0 * Math.PI + pathAngle / 180.0 * Math.PI
            val x = a * cos(angle)
            val y = b * sin(angle)
            val photoCenterLocal = LocalPoint(point.x + x, point.y + y)
            val rotatedPhotoCenterLocal =
                mathHelper.rotateLocalPoint(photoCenterLocal, rotation)
            val photosCenterLocation =
                converterHelper.localPointToGlobal(
                    rotatedPhotoCenterLocal,
                    polygonCenter
                )
            val currentWaypoint =
                Waypoint(
                    photosCenterLocation.latitude,
                    photosCenterLocation.longitude,
                    altitude
                )
            if (i == 0) {
                currentWaypoint.addAction(
                    WaypointAction(
                        WaypointActionType.GIMBAL_PITCH,
                        gimbalPitch
                    )
                )
            }
            // The heading depends only on i and the step truncated to Int, not on pathAngle or
            // rotation. If modulo returns 0..359, i = 0 gives 90 - 180 = -90, and each later photo
            // lowers it by the step, for example -108 for an 18° step.
            currentWaypoint.heading = modulo(-90 - i * angleBetweenImages.toInt() + 180, 360) - 180
            wps.add(currentWaypoint)
        }

        return wps
    }
}
