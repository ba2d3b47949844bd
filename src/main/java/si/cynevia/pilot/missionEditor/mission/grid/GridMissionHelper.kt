/*
 * Manages a rectangular grid survey area on a Mapbox map. It seeds eight structure points around a
 * centre, keeps them a rectangle aligned with structureRotationAngle while they are dragged, and
 * turns them into a polygon, a flight path and statistics. Points alternate between corners at
 * even indexes and side midpoints at odd indexes. moveStructurePoint works in local coordinates
 * around the structure centre and writes the results back into the same point objects before the
 * centre is reset. updatePath hands the path line and the start and end markers to the feature
 * collector, and four layers, all reading source-id, draw them; restoreMission replays this build
 * sequence from stored points.
 */
package si.cynevia.pilot.missionEditor.mission.grid

import android.graphics.Color
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.FillLayer
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.fillColor
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.fillOpacity
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAllowOverlap
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconIgnorePlacement
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconImage
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconSize
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineColor
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineWidth
import com.mapbox.mapboxsdk.style.layers.PropertyValue
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

import si.cynevia.pilot.MapboxConstants.Companion.GRID_RADIUS
import si.cynevia.pilot.bus.missionEditor.MissionEditorBus
import si.cynevia.pilot.bus.missionEditor.events.MissionStructureCreatedEvent
import si.cynevia.pilot.bus.missionSettings.events.MissionSettingsEvent
import si.cynevia.pilot.bus.missionSettings.events.SettingAltitudeChangedEvent
import si.cynevia.pilot.bus.missionSettings.events.SettingFrontOverlapChangedEvent
import si.cynevia.pilot.bus.missionSettings.events.SettingGridTypeChangedEvent
import si.cynevia.pilot.bus.missionSettings.events.SettingMaxSpeedChangedEvent
import si.cynevia.pilot.bus.missionSettings.events.SettingPathAngleChangedEvent
import si.cynevia.pilot.bus.missionSettings.events.SettingSideOverlapChangedEvent
import si.cynevia.pilot.bus.missionSettings.events.SettingTriggerCameraChangedEvent
import si.cynevia.pilot.bus.missionSettings.events.SettingTriggerPathChangedEvent
import si.cynevia.pilot.bus.missionSettings.events.SettingTriggerPhotoChangedEvent
import si.cynevia.pilot.bus.missionStatistics.MissionStatisticsBus
import si.cynevia.pilot.bus.missionStatistics.events.UpdateStatisticsEvent
import si.cynevia.pilot.helpers.modulo
import si.cynevia.pilot.missionEditor.FeatureCollector
import si.cynevia.pilot.missionEditor.MissionSettingsParameters
import si.cynevia.pilot.missionEditor.mission.MissionHelper
import si.cynevia.pilot.missionEditor.model.MissionType
import si.cynevia.pilot.missionEditor.model.points.LocalPoint
import si.cynevia.pilot.missionEditor.model.points.StructureCenterPoint
import si.cynevia.pilot.missionEditor.model.points.StructurePoint
import si.cynevia.pilot.missionEditor.model.points.VertexPoint
import si.cynevia.pilot.missionEditor.path.grid.GridPathHelper
import si.cynevia.pilot.persistence.entities.ProjectEntity
import si.cynevia.pilot.storage.MissionStorageHelper

open class GridMissionHelper(
    missionId: String,
    featureCollector: FeatureCollector,
    missionSettingsParameters: MissionSettingsParameters,
    missionEditorBus: MissionEditorBus,
    missionStatisticsBus: MissionStatisticsBus,
) : MissionHelper(
    missionId = missionId,
    featureCollector = featureCollector,
    missionSettingsParameters = missionSettingsParameters,
    missionEditorBus = missionEditorBus,
    missionStatisticsBus = missionStatisticsBus
) {
    /**
     * Shows the editable vertex handles, taking each image from the feature's icon property.
     * Overlap and placement checks are off so no handle hides another. Its id must stay equal to
     * the string returned by getVertexLayerId, and the edit-mode callbacks toggle its visibility.
     */
    private val vertexLayer = SymbolLayer("layer-vertex-$missionId", "source-id")
        .withProperties(*arrayOf(
            iconImage("{icon}"),
            iconAllowOverlap(true),
            iconIgnorePlacement(true),
            iconSize(1.8f)
        ))
        .withFilter(Expression.eq(Expression.literal("\$type"), Expression.literal("Point")))
        .withFilter(Expression.bool(Expression.get("showOnVertexLayer")))

    /**
     * Builds the same id used when vertexLayer was created; the two strings must change together
     * or callers will look up a layer that is not in the style.
     */
    override fun getVertexLayerId(): String = "layer-vertex-$missionId"

    /**
     * Sent in MissionStructureCreatedEvent when a mission is restored, telling the editor this
     * structure may be rotated.
     */
    override val isRotationEnabled: Boolean = true

    /**
     * Fills the structure polygon in black at 30% opacity. Like the other layers, it reads the
     * shared source-id source and carries the mission id in its layer id, so several missions can
     * sit in one style.
     */
    private val structureLayer = FillLayer("layer-structure-$missionId", "source-id")
        .withProperties(
            fillColor(Color.BLACK),
            fillOpacity(0.3f)
        )
        .withFilter(
            Expression.eq(
                Expression.geometryType(),
                Expression.literal("Polygon")
            )
        )
        .withFilter(Expression.eq(Expression.literal("\$type"), Expression.literal("Polygon")))

    /**
     * Draws LineString features whose isPath flag is true as the white flight path, two pixels
     * wide.
     */
    private val pathLayer = LineLayer("layer-path-$missionId", "source-id")
        .withProperties(
            lineColor(Color.WHITE),
            lineWidth(2f)
        )
        .withFilter(Expression.eq(Expression.literal("\$type"), Expression.literal("LineString")))
        .withFilter(Expression.bool(Expression.get("isPath")))

    /**
     * Shows the start and end marker Point features flagged isMissionStartEnd that updatePath
     * adds, with icons taken from each feature's icon property.
     */
    private val missionStartEndLayer =
        SymbolLayer("layer-mission-start-end-$missionId", "source-id")
            .withProperties(
                iconImage("{icon}"),
                iconAllowOverlap(true),
                iconIgnorePlacement(true)
            )
            .withFilter(Expression.eq(Expression.literal("\$type"), Expression.literal("Point")))
            .withFilter(Expression.bool(Expression.get("isMissionStartEnd")))

    /**
     * Built from the base class's conversion and math helpers. Its calculatePath result is kept in
     * pathResult, which later statistics and waypoint counts read.
     */
    private val pathHelper = GridPathHelper(conversionHelper, mathHelper, missionStatisticsBus)

    /**
     * Layers stack in the order added: the fill sits at the bottom, then the path, then the vertex
     * handles, with the start and end markers on top.
     */
    override fun initializeLayers(style: Style) {
        style.addLayer(structureLayer)
        style.addLayer(pathLayer)
        style.addLayer(vertexLayer)
        style.addLayer(missionStartEndLayer)
    }

    /**
     * Removes the layers in exactly the reverse order of initializeLayers.
     */
    override fun detachLayers(style: Style) {
        style.removeLayer(missionStartEndLayer)
        style.removeLayer(vertexLayer)
        style.removeLayer(pathLayer)
        style.removeLayer(structureLayer)
    }

    /**
     * Restores the same stacking as initializeLayers by adding the same four layer objects again.
     */
    override fun reAttachLayers(style: Style) {
        initializeLayers(style)
    }

    /**
     * Seeds a square whose corners lie GRID_RADIUS from the centre on each axis, starting at
     * corner (-R, -R) and walking around it so that corners land on even indexes and midpoints on
     * odd ones. With R = 10 the list is (-10,-10), (-10,0), (-10,10), (0,10), (10,10), (10,0),
     * (10,-10), (0,-10). moveStructurePoint and getStructureVertices depend on this order and on
     * exactly eight entries.
     */
    override fun createInitialStructurePoints(
        structureCenter: StructureCenterPoint
    ): List<StructurePoint> {
        return listOf(
            VertexPoint(
                conversionHelper.localPointToGlobal(
                    LocalPoint(-GRID_RADIUS, -GRID_RADIUS),
                    structureCenter
                )
            ),
            VertexPoint(
                conversionHelper.localPointToGlobal(
                    LocalPoint(-GRID_RADIUS, 0.0),
                    structureCenter
                )
            ),
            VertexPoint(
                conversionHelper.localPointToGlobal(
                    LocalPoint(-GRID_RADIUS, GRID_RADIUS),
                    structureCenter
                )
            ),
            VertexPoint(
                conversionHelper.localPointToGlobal(
                    LocalPoint(0.0, GRID_RADIUS),
                    structureCenter
                )
            ),
            VertexPoint(
                conversionHelper.localPointToGlobal(
                    LocalPoint(GRID_RADIUS, GRID_RADIUS),
                    structureCenter
                )
            ),
            VertexPoint(
                conversionHelper.localPointToGlobal(
                    LocalPoint(GRID_RADIUS, 0.0),
                    structureCenter
                )
            ),
            VertexPoint(
                conversionHelper.localPointToGlobal(
                    LocalPoint(GRID_RADIUS, -GRID_RADIUS),
                    structureCenter
                )
            ),
            VertexPoint(
                conversionHelper.localPointToGlobal(
                    LocalPoint(0.0, -GRID_RADIUS),
                    structureCenter
                )
            )
        )
    }

    /**
     * Builds a single-ring polygon through every structure point, midpoints included, and returns
     * null for an empty list.
     */
    override fun createStructure(
        structurePoints: List<StructurePoint>
    ): Feature? {
        if (structurePoints.isEmpty()) return null

        val structureGeometry = mutableListOf<MutableList<Point>>()
        structureGeometry.add(mutableListOf())
        structurePoints.forEach {
            structureGeometry[0].add(
                it.asPoint()
            )
        }
        // Repeats the first point to close the ring, since a GeoJSON polygon ring must start and
        // end at the same position.
        structureGeometry[0].add(structurePoints[0].asPoint())

        return Feature.fromGeometry(Polygon.fromLngLats(structureGeometry))
    }

    /**
     * Drags one of the eight points by a local offset. A corner drag keeps the opposite corner
     * fixed and rebuilds both adjacent corners. A midpoint drag moves that whole side, holding the
     * two corners across from it. Every midpoint is then recomputed, the new positions are written
     * into the existing point objects, and the centre is reset.
     */
    override fun moveStructurePoint(
        structurePoints: MutableList<StructurePoint>,
        structureCenter: StructureCenterPoint,
        originIndex: Int,
        localDeltaX: Double,
        localDeltaY: Double,
        movedMap: LatLng
    ) {
        // All geometry below runs in local coordinates relative to the current centre, with one
        // entry per structure point in the same order.
        val localCoordinates = mutableListOf<LocalPoint>()

        structurePoints.forEach {
            localCoordinates.add(
                conversionHelper.globalPointToLocal(
                    it,
                    structureCenter
                )
            )
        }

        // For a negative index the method returns before any point is written back, leaving the
        // structure unchanged.
        if (originIndex < 0) {
            return
        }

        // Even index means a corner. Taking indexes around the ring of eight, corner 0 has
        // neighbours 6 and 2 and opposite corner 4.
        if (originIndex % 2 == 0) {
            val neighbourLeftIndex = (originIndex - 2).modulo(8)
            val neighbourRightIndex = (originIndex + 2).modulo(8)
            val oppositeIndex = (originIndex + 4).modulo(8)

            val movedPoint = LocalPoint(
                x = localCoordinates[originIndex].x + localDeltaX,
                y = localCoordinates[originIndex].y + localDeltaY
            )

            // The moved corner and the fixed opposite corner form a diagonal, and two calls with
            // opposite constraintLeft flags give the other two corners. At 0° with R = 10,
            // dragging corner 0 to (-12,-10) against corner 4 at (10,10) puts index 6 at (10,-10)
            // and index 2 at (-12,10). For corners 2 and 6 the flags swap, so each neighbour still
            // receives the correct corner.
            val neighbourLeft = calculateThirdVertex(
                perpendicularPoint1 = localCoordinates[oppositeIndex],
                perpendicularPoint2 = movedPoint,
                constraintLeft = originIndex % 4 != 0
            )
            val neighbourRight = calculateThirdVertex(
                perpendicularPoint1 = localCoordinates[oppositeIndex],
                perpendicularPoint2 = movedPoint,
                constraintLeft = originIndex % 4 == 0
            )

            // All three values were computed from the old coordinates beforehand, so the order of
            // these writes does not matter.
            localCoordinates[neighbourLeftIndex] = neighbourLeft
            localCoordinates[neighbourRightIndex] = neighbourRight
            localCoordinates[originIndex] = movedPoint
        } else {
            // Odd index means a side midpoint. Its adjacent corners (±1) are rebuilt, each from
            // the corner across the rectangle from it (±3), so the whole side shifts parallel to
            // itself.
            val neighbourLeftLeftIndex = (originIndex - 3).modulo(8)
            val neighbourLeftIndex = (originIndex - 1).modulo(8)
            val neighbourRightIndex = (originIndex + 1).modulo(8)
            val neighbourRightRightIndex = (originIndex + 3).modulo(8)

            val movedPoint = LocalPoint(
                x = localCoordinates[originIndex].x + localDeltaX,
                y = localCoordinates[originIndex].y + localDeltaY
            )

            // Both calls share one flag: true for midpoints 1 and 5, false for 3 and 7. At 0° with
            // R = 10, dragging midpoint 1 to (-12,5) puts corner 0 at (-12,-10) using corner 6,
            // and corner 2 at (-12,10) using corner 4. The drag's y part is lost once midpoint 1
            // is recomputed to (-12,0).
            val neighbourLeft = calculateThirdVertex(
                perpendicularPoint1 = localCoordinates[neighbourLeftLeftIndex],
                perpendicularPoint2 = movedPoint,
                constraintLeft = originIndex % 4 == 1
            )
            val neighbourRight = calculateThirdVertex(
                perpendicularPoint1 = localCoordinates[neighbourRightRightIndex],
                perpendicularPoint2 = movedPoint,
                constraintLeft = originIndex % 4 == 1
            )

            localCoordinates[neighbourLeftIndex] = neighbourLeft
            localCoordinates[originIndex] = movedPoint
            localCoordinates[neighbourRightIndex] = neighbourRight
        }

        // Recompute the middle points between neighbouring corners
        for (i in 1..7 step 2) {
            // For i = 7 the right-hand corner wraps to index 0.
            val leftCenter = localCoordinates[i - 1]
            val rightCenter = localCoordinates[(i + 1).modulo(8)]

            // Writes the halfway point into the existing LocalPoint in place. This also replaces
            // the position set on the dragged midpoint.
            localCoordinates[i].x = leftCenter.x + (rightCenter.x - leftCenter.x) / 2.0
            localCoordinates[i].y = leftCenter.y + (rightCenter.y - leftCenter.y) / 2.0
        }

        // Converts each local point back to map coordinates against the same centre used for the
        // forward conversion. It updates the existing point objects rather than replacing them, so
        // the list keeps its identity and order.
        localCoordinates.forEachIndexed { index, localPoint ->
            structurePoints[index].setCoordinates(
                conversionHelper.localPointToGlobal(
                    point = localPoint,
                    reference = structureCenter
                )
            )
        }

        // Runs after the coordinates are written, because it reads the reshaped points to place
        // the new centre.
        resetCenterFromVertices(
            structurePoints = structurePoints,
            structureCenter = structureCenter
        )
    }

    /**
     * Recalculates the path and stores it in pathResult, which getEstimatedWaypointCount and the
     * statistics branch of handleSettingsEvent read later. When a result exists, the path line (if
     * featureFromPath yields one) and the start and end features are stored under a key holding
     * the mission id. When the result is null, nothing is handed to the collector.
     */
    override fun updatePath(
        vertices: List<VertexPoint>,
        structureCenter: StructureCenterPoint,
        missionSettingsParameters: MissionSettingsParameters
    ) {
        pathResult = pathHelper.calculatePath(
            structureVertices = vertices,
            structureCenter = structureCenter,
            missionSettingsParameters = missionSettingsParameters,
        )

        pathResult?.let {
            val pathCollection = mutableListOf<Feature>()
            pathHelper.featureFromPath(
                path = it.path,
                structureCenter = structureCenter,
                conversionHelper = conversionHelper
            )?.let { pathFeature ->
                pathCollection.add(pathFeature)
            }

            pathCollection.add(it.missionStart.asFeature())
            pathCollection.add(it.missionEnd.asFeature())

            featureCollector.addFeatures("path-features-$missionId", pathCollection)
        }
    }

    /**
     * The third vertex is the crossing point of two lines, one through each given point,
     * whose directions are derived from `structureRotationAngle`.
     *
     * @param perpendicularPoint1 Point on the first line
     * @param perpendicularPoint2 Point on the second line
     * @param constraintLeft Selects the direction of both lines, making the result unambiguous.
     */
    private fun calculateThirdVertex(
        perpendicularPoint1: LocalPoint,
        perpendicularPoint2: LocalPoint,
        constraintLeft: Boolean
    ): LocalPoint {
        // The angle is stored in degrees; for example, 90 becomes π/2, giving cos 0 and sin 1.
        val angleRadians =
            missionSettingsParameters.structureRotationAngle / 180.0 * PI
        val angleCos = cos(angleRadians)
        val angleSin = sin(angleRadians)

        // Coordinates of the given points
        val p1x = perpendicularPoint1.x
        val p1y = perpendicularPoint1.y
        val p2x = perpendicularPoint2.x
        val p2y = perpendicularPoint2.y

        // Second point on the line passing through perpendicularPoint1, offset towards the computed direction
        val p3x = if (constraintLeft) p1x + angleCos else p1x - angleSin
        val p3y = if (constraintLeft) p1y - angleSin else p1y - angleCos

        // Second point on the line passing through perpendicularPoint2, offset towards the computed direction
        val p4x = if (constraintLeft) p2x + angleSin else p2x - angleCos
        val p4y = if (constraintLeft) p2y + angleCos else p2y + angleSin

        // This is the standard intersection of two lines, each given by two points. Because the
        // offsets are perpendicular unit vectors, the denominator works out to cos² + sin² = 1
        // when constraintLeft is true and to its negative when false, so the division never meets
        // zero.
        val xNumerator = (p1x * p3y - p1y * p3x) * (p2x - p4x) - (p1x - p3x) * (p2x * p4y - p2y * p4x)
        val yNumerator = (p1x * p3y - p1y * p3x) * (p2y - p4y) - (p1y - p3y) * (p2x * p4y - p2y * p4x)
        val denominator = (p1x - p3x) * (p2y - p4y) - (p1y - p3y) * (p2x - p4x)

        val x = xNumerator / denominator
        val y = yNumerator / denominator

        return LocalPoint(x, y)
    }

    /**
     * @return List of corners without middle connecting vertices
     */
    override fun getStructureVertices(
        structurePoints: List<StructurePoint>
    ): List<VertexPoint> {
        val structureVertices = mutableListOf<VertexPoint>()

        // For getting structure vertices we use all even indexes
        structurePoints.forEachIndexed { index, structurePoint  ->
            if (index % 2 == 0) {
                // The cast assumes every even-index point is a VertexPoint, as
                // createInitialStructurePoints creates them. For the usual eight points this
                // yields corners 0, 2, 4 and 6.
                structureVertices.add(structurePoint as VertexPoint)
            }
        }

        return structureVertices
    }

    /**
     * The first group of settings rebuilds the path and redraws. The second group leaves the path
     * as it is and only republishes statistics using it. Any other event is ignored.
     */
    override fun handleSettingsEvent(event: MissionSettingsEvent) {
        when (event) {
            is SettingPathAngleChangedEvent,
            is SettingSideOverlapChangedEvent,
            is SettingAltitudeChangedEvent,
            is SettingGridTypeChangedEvent -> {
                // Skipped until a structure centre exists, so these settings have no effect here
                // before a structure is placed.
                structureCenter?.let {
                    updatePath(
                        getStructureVertices(structurePoints),
                        it,
                        missionSettingsParameters
                    )
                    redraw()
                }
            }
            is SettingTriggerCameraChangedEvent,
            is SettingTriggerPathChangedEvent,
            is SettingTriggerPhotoChangedEvent,
            is SettingMaxSpeedChangedEvent,
            is SettingFrontOverlapChangedEvent -> {
                // Needs both a computed path and a centre; if either is missing, no statistics
                // event is sent.
                pathResult?.let {
                    structureCenter?.let { center ->
                        missionStatisticsBus.publish(
                            UpdateStatisticsEvent(
                                missionSettingsParameters = missionSettingsParameters,
                                missionType = MissionType.GRID,
                                vertices = getStructureVertices(structurePoints),
                                structureCenter = center,
                                pathResult = it
                            )
                        )
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * Shows the vertex handles; onEditModeDisabled hides them again by setting visibility to none.
     */
    override fun onEditModeEnabled() {
        vertexLayer.setProperties(
            PropertyValue(vertexLayer.visibility.name, "visible")
        )
    }

    override fun onEditModeDisabled() {
        vertexLayer.setProperties(
            PropertyValue(vertexLayer.visibility.name, "none")
        )
    }

    /**
     * Rebuilds the grid from stored points in a fixed order: points, centre, polygon,
     * structure-created event, then path and redraw. A null result from storage leaves the mission
     * untouched.
     */
    override fun restoreMission(
        missionStorageHelper: MissionStorageHelper,
        projectEntity: ProjectEntity?
    ) {
        val structurePoints = missionStorageHelper.getStructurePoints(
            projectEntity = projectEntity
        )

        if (structurePoints != null) {
            this.structurePoints.addAll(structurePoints)
            this.structureCenter = StructureCenterPoint(
                x = 0.0,
                y = 0.0
            )

            // The new centre object gets its position here from the restored points, and this must
            // happen before updatePath, which reads that position.
            resetCenterFromVertices(
                structurePoints = this.structurePoints,
                structureCenter = this.structureCenter!!
            )
            this.structure = createStructure(
                this.structurePoints
            )

            // The event carries isRotationEnabled and the stored rotation angle. It is published
            // only when a polygon was built, which requires at least one restored point.
            if (this.structure != null) {
                missionEditorBus.publish(
                    MissionStructureCreatedEvent(
                        isRotationEnabled = isRotationEnabled,
                        rotation = missionSettingsParameters.structureRotationAngle
                    )
                )
            }

            updatePath(
                vertices = getStructureVertices(this.structurePoints),
                structureCenter = this.structureCenter!!,
                missionSettingsParameters = missionSettingsParameters
            )
            redraw()
        }
    }

    // Nothing to do
    override fun loadMissionCoordinates(
        missionStorageHelper: MissionStorageHelper,
        coordinatesString: String,
    ) {}

    /**
     * In stop-and-go mode the count is the number of photo locations along the current path, or 0
     * when there is no path. Otherwise it is the number of flight waypoints derived from
     * lastPhotoLocation. The stop-and-go branch assumes structureCenter is set whenever a path
     * exists.
     */
    override fun getEstimatedWaypointCount(): Int {
        if (missionSettingsParameters.stopAndGo) {
            pathResult?.path?.let { path ->
                return pathPhotoHelper.calculateRoadPhotosLocations(
                    missionSettingsParameters = missionSettingsParameters,
                    structureCenter = structureCenter!!,
                    path = path
                ).size
            }
        } else {
            return this.getFlightWaypoints(
                missionSettingsParameters.lastPhotoLocation
            ).size
        }

        return 0
    }

    /**
     * Always false, keeping the fixed eight-point layout that moveStructurePoint and
     * getStructureVertices index into.
     */
    override fun isPointRemovalEnabled(vertices: List<VertexPoint>): Boolean {
        return false
    }
}
