/*
 * Edits a polygon mission on a Mapbox map. The outline is kept as one flat ring in which even
 * indices hold draggable vertices and odd indices hold add-vertex midpoints, and the shown edits
 * keep that alternation. Dragging a vertex moves it and recomputes its two neighbouring midpoints.
 * Dragging a midpoint first turns it into a vertex with two new midpoints, then moves it for the
 * rest of the drag, tracked by a flag that onMoveEnded clears. After an edit or a path-shaping
 * settings change, the flight path is recalculated through the path helper, its line and start/end
 * markers go to the feature collector, and statistics go to the statistics bus; four style layers
 * on one source draw the result.
 */
package si.cynevia.pilot.missionEditor.mission.polygon

import android.graphics.Color
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.expressions.Expression.bool
import com.mapbox.mapboxsdk.style.expressions.Expression.eq
import com.mapbox.mapboxsdk.style.expressions.Expression.geometryType
import com.mapbox.mapboxsdk.style.expressions.Expression.get
import com.mapbox.mapboxsdk.style.expressions.Expression.literal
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
import si.cynevia.pilot.missionEditor.model.points.AddVertexPoint
import si.cynevia.pilot.missionEditor.model.points.LocalPoint
import si.cynevia.pilot.missionEditor.model.points.StructureCenterPoint
import si.cynevia.pilot.missionEditor.model.points.StructurePoint
import si.cynevia.pilot.missionEditor.model.points.VertexPoint
import si.cynevia.pilot.missionEditor.path.polygon.PolygonPathHelper
import si.cynevia.pilot.persistence.entities.ProjectEntity
import si.cynevia.pilot.storage.MissionStorageHelper

/**
 * Open for subclassing; structurePoints, structureCenter, structure, pathResult, the conversion
 * and math helpers and redraw are used here without being declared in this class.
 */
open class PolygonMissionHelper(
    missionId: String,
    featureCollector: FeatureCollector,
    missionSettingsParameters: MissionSettingsParameters,
    missionEditorBus: MissionEditorBus,
    missionStatisticsBus: MissionStatisticsBus
) : MissionHelper(
    missionId,
    featureCollector,
    missionSettingsParameters,
    missionEditorBus,
    missionStatisticsBus
) {

    /**
     * Passed in every MissionStructureCreatedEvent this class publishes.
     */
    override val isRotationEnabled = true

    /**
     * True from the first drag step on a midpoint, which converts it and leaves the new vertex one
     * index to the right, until onMoveEnded. While set, both the drag's original index and the
     * index given to deleteStructurePoint are read one position further.
     */
    private var shouldOverridePointCreation = false

    private var canRemovePoint: Boolean = true

    /**
     * Requires more than three vertices, so a deletion can never leave fewer than a triangle.
     */
    override fun isPointRemovalEnabled(vertices: List<VertexPoint>): Boolean {
        return vertices.size > 3
    }

    /**
     * Mapbox stacks layers in the order they are added: the fill lies lowest, then the path, then
     * the vertex icons, with the start/end icons on top.
     */
    override fun initializeLayers(style: Style) {
        style.addLayer(structureLayer)
        style.addLayer(pathLayer)
        style.addLayer(vertexLayer)
        style.addLayer(missionStartEndLayer)
    }

    /**
     * Removes the layers in the reverse of the order initializeLayers adds them.
     */
    override fun detachLayers(style: Style) {
        style.removeLayer(missionStartEndLayer)
        style.removeLayer(vertexLayer)
        style.removeLayer(pathLayer)
        style.removeLayer(structureLayer)
    }

    override fun reAttachLayers(style: Style) {
        initializeLayers(style)
    }

    /**
     * Must match the id given to vertexLayer below.
     */
    override fun getVertexLayerId(): String = "layer-vertex-$missionId"

    /**
     * Vertex and midpoint markers; each icon name is read from the feature's icon property, and
     * overlap and placement checks are off so that crowded markers are not hidden. The edit-mode
     * callbacks toggle its visibility.
     */
    private val vertexLayer = SymbolLayer(
        "layer-vertex-$missionId",
        "source-id"
    ).withProperties(
        iconImage("{icon}"),
        iconAllowOverlap(true),
        iconIgnorePlacement(true),
        iconSize(1.8f)
    ).withFilter(eq(literal("\$type"), literal("Point")))
        .withFilter(bool(get("showOnVertexLayer")))

    /**
     * Draws the polygon from createStructure as a translucent black fill.
     */
    private val structureLayer = FillLayer(
        "layer-structure-$missionId",
        "source-id"
    ).withProperties(
        fillColor(Color.BLACK),
        fillOpacity(0.3f)
    ).withFilter(eq(geometryType(), literal("Polygon")))
        .withFilter(
            eq(
                literal("\$type"), literal("Polygon")
            )
        )

    /**
     * Draws the flight path feature added in updatePath as a white line two pixels wide.
     */
    private val pathLayer = LineLayer(
        "layer-path-$missionId",
        "source-id"
    ).withProperties(
        lineColor(Color.WHITE),
        lineWidth(2f)
    )
        .withFilter(eq(literal("\$type"), literal("LineString")))
        .withFilter(
            Expression.bool(get("isPath"))
        )

    /**
     * Icons for the mission start and end features added in updatePath.
     */
    private val missionStartEndLayer = SymbolLayer(
        "layer-mission-start-end-$missionId",
        "source-id"
    ).withProperties(
        iconImage("{icon}"),
        iconAllowOverlap(true),
        iconIgnorePlacement(true)
    )
        .withFilter(eq(literal("\$type"), literal("Point")))
        .withFilter(
            Expression.bool(get("isMissionStartEnd"))
        )

    /**
     * Built from helpers the base class supplies. It both calculates the path and turns it into a
     * map feature.
     */
    private val pathHelper =
        PolygonPathHelper(conversionHelper, mathHelper, missionStatisticsBus)

    // square around the center: vertices alternate with add-vertex midpoints
    override fun createInitialStructurePoints(structureCenter: StructureCenterPoint): List<StructurePoint> =
        listOf(
            VertexPoint(
                conversionHelper.localPointToGlobal(
                    LocalPoint(-50.0, -50.0),
                    structureCenter
                )
            ),
            AddVertexPoint(
                conversionHelper.localPointToGlobal(
                    LocalPoint(-50.0, 0.0),
                    structureCenter
                )
            ),
            VertexPoint(
                conversionHelper.localPointToGlobal(
                    LocalPoint(-50.0, 50.0),
                    structureCenter
                )
            ),
            AddVertexPoint(
                conversionHelper.localPointToGlobal(
                    LocalPoint(0.0, 50.0),
                    structureCenter
                )
            ),
            VertexPoint(
                conversionHelper.localPointToGlobal(
                    LocalPoint(50.0, 50.0),
                    structureCenter
                )
            ),
            AddVertexPoint(
                conversionHelper.localPointToGlobal(
                    LocalPoint(50.0, 0.0),
                    structureCenter
                )
            ),
            VertexPoint(
                conversionHelper.localPointToGlobal(
                    LocalPoint(50.0, -50.0),
                    structureCenter
                )
            ),
            AddVertexPoint(
                conversionHelper.localPointToGlobal(
                    LocalPoint(0.0, -50.0),
                    structureCenter
                )
            )
        )

    /**
     * Returns null for an empty list. Otherwise it builds a single-ring polygon through every
     * structure point, midpoints included, in list order.
     */
    override fun createStructure(structurePoints: List<StructurePoint>): Feature? {
        val polygonPoints: MutableList<MutableList<Point>> = mutableListOf(mutableListOf())
        if (structurePoints.isEmpty()) {
            return null
        }
        structurePoints.forEach { polygonPoints[0].add(it.asPoint()) }
        // close the polygon
        polygonPoints[0].add(structurePoints[0].asPoint())

        return Feature.fromGeometry(Polygon.fromLngLats(polygonPoints))
    }

    override fun moveStructurePoint(
        structurePoints: MutableList<StructurePoint>,
        structureCenter: StructureCenterPoint,
        originIndex: Int,
        localDeltaX: Double,
        localDeltaY: Double,
        movedMap: LatLng
    ) {
        // Even indices hold vertices and odd ones hold midpoints.
        if (originIndex % 2 == 0) {
            moveVertex(structurePoints, originIndex, movedMap)
        } else {
            if (shouldOverridePointCreation) {
                // the dragged midpoint was already converted and now sits one index further
                moveVertex(structurePoints, originIndex + 1, movedMap)
            } else {
                // Example: on the initial 8-point square, dragging index 1 turns it into a vertex
                // and inserts midpoints on both sides. That leaves it at index 2 in a 10-point
                // list, and later steps of the same drag still report index 1, which the branch
                // above maps to 2.
                convertToVertex(structurePoints, originIndex)
                shouldOverridePointCreation = true
            }
        }
        // Keeps structureCenter in step with the moved points after every drag step.
        resetCenterFromVertices(structurePoints, structureCenter)
    }

    override fun updatePath(
        vertices: List<VertexPoint>,
        structureCenter: StructureCenterPoint,
        missionSettingsParameters: MissionSettingsParameters,
    ) {
        // Stored in pathResult so that handleSettingsEvent and getEstimatedWaypointCount can reuse
        // it without recalculating.
        pathResult =
            pathHelper.calculatePath(vertices, structureCenter, missionSettingsParameters)
        // When no path result is produced, nothing is sent to the feature collector.
        pathResult?.let {
            val features = mutableListOf<Feature>()
            val pathFeature =
                pathHelper.featureFromPath(it.path, structureCenter, conversionHelper)
            // The path line may be missing, but whenever a result exists the start and end markers
            // are still added.
            if (pathFeature != null) {
                features.add(pathFeature)
            }

            features.add(it.missionStart.asFeature())
            features.add(it.missionEnd.asFeature())

            // The key includes the mission id, so each mission's path features are kept under
            // their own key.
            featureCollector.addFeatures("path-features-$missionId", features)
        }
    }

    /**
     * Moves the vertex at originIndex, then re-centres each neighbouring midpoint halfway between
     * the moved vertex and the vertex two steps away, wrapping with modulo. Example: in the
     * 8-point square, moving index 0 resets midpoint 7 from vertices 6 and 0, and midpoint 1 from
     * vertices 0 and 2.
     */
    private fun moveVertex(
        structurePoints: List<StructurePoint>,
        originIndex: Int,
        movedMap: LatLng
    ) {
        // GeoJSON points take longitude first, the reverse of LatLng.
        val movedPoint = Point.fromLngLat(movedMap.longitude, movedMap.latitude)
        structurePoints[originIndex].setCoordinates(movedMap)

        // update the first adjacent points

        val previousPoint = structurePoints[modulo(originIndex - 2, structurePoints.size)].asPoint()

        val updatedPreviousVertexPosition =
            mathHelper.calculateInBetween(previousPoint, movedPoint)
        structurePoints[modulo(originIndex - 1, structurePoints.size)].latitude =
            updatedPreviousVertexPosition.latitude
        structurePoints[modulo(
            originIndex - 1,
            structurePoints.size
        )].longitude = updatedPreviousVertexPosition.longitude

        // update the second adjacent points
        val nextPoint = structurePoints[modulo(originIndex + 2, structurePoints.size)].asPoint()
        val updatedNextVertexPosition = mathHelper.calculateInBetween(movedPoint, nextPoint)
        structurePoints[modulo(originIndex + 1, structurePoints.size)].latitude =
            updatedNextVertexPosition.latitude
        structurePoints[modulo(originIndex + 1, structurePoints.size)].longitude =
            updatedNextVertexPosition.longitude
    }

    /**
     * Replaces the midpoint at originIndex with a vertex that keeps its id and position. It then
     * creates a new midpoint halfway toward each of the neighbouring vertices at originIndex - 1
     * and originIndex + 1.
     */
    private fun convertToVertex(
        structurePoints: MutableList<StructurePoint>,
        originIndex: Int
    ) {
        val lat = structurePoints[originIndex].latitude
        val lng = structurePoints[originIndex].longitude
        structurePoints[originIndex] = VertexPoint(structurePoints[originIndex].id, lat, lng)
        val newPoint = structurePoints[originIndex].asPoint()

        val previousPoint = structurePoints[modulo(originIndex - 1, structurePoints.size)].asPoint()
        val edgeVertexLeftPosition = mathHelper.calculateInBetween(previousPoint, newPoint)
        val edgeVertexLeft = AddVertexPoint(edgeVertexLeftPosition)

        val nextPoint = structurePoints[modulo(originIndex + 1, structurePoints.size)].asPoint()
        val edgeVertexRightPosition = mathHelper.calculateInBetween(newPoint, nextPoint)
        val edgeVertexRight = AddVertexPoint(edgeVertexRightPosition)

        // The right-hand midpoint is inserted first so that originIndex is still correct for the
        // left one. Afterwards the new vertex sits at originIndex + 1 and the list has grown by
        // two.
        structurePoints.add(originIndex + 1, edgeVertexRight)
        structurePoints.add(originIndex, edgeVertexLeft)

        canRemovePoint = structurePoints.size > 6
    }

    /**
     * Clears the conversion state so that the next drag of an odd index converts a midpoint again.
     */
    override fun onMoveEnded(draggedFeature: Feature) {
        shouldOverridePointCreation = false
    }

    /**
     * Removes a vertex together with the midpoint just before it, then moves the surviving
     * midpoint halfway between the vertices now on either side. Example: in the 8-point square,
     * index 2 removes position 1 twice, leaving 6 points, and the point now at index 1 is set
     * between points 0 and 2.
     */
    override fun deleteStructurePoint(index: Int) {
        val correctedIndex: Int = if (shouldOverridePointCreation) index + 1 else index
        // The midpoint before vertex 0 is the last element, so this case removes the midpoint
        // after the vertex and then the vertex itself. It then re-centres the last point between
        // the new first vertex and the last vertex at size - 2.
        if (index == 0) {
            this.structurePoints.removeAt(1)
            this.structurePoints.removeAt(0)

            val updatedPrevious =
                mathHelper.calculateInBetween(
                    this.structurePoints[0],
                    this.structurePoints[modulo(-2, this.structurePoints.size)]
                )
            this.structurePoints[modulo(-1, this.structurePoints.size)].setCoordinates(
                updatedPrevious
            )
        } else {
            // After the first removal the vertex has shifted into the same position, so the same
            // index is removed twice.
            this.structurePoints.removeAt(correctedIndex - 1)
            this.structurePoints.removeAt(correctedIndex - 1)

            val correctedNewIndex = correctedIndex - 1
            val updatedPrevious =
                mathHelper.calculateInBetween(
                    this.structurePoints[correctedNewIndex - 1],
                    this.structurePoints[modulo(
                        correctedNewIndex + 1,
                        this.structurePoints.size
                    )]
                )
            this.structurePoints[correctedNewIndex].setCoordinates(updatedPrevious)
        }

        // Removing the last remaining points deletes the whole structure.
        if (this.structurePoints.isEmpty()) {
            deleteStructure()
        }
    }

    /**
     * Angle, side overlap, altitude and grid type change the path's shape, so they trigger a
     * recalculation and redraw. Front overlap, speed and trigger settings only republish
     * statistics for the existing path, and nothing happens until a structure centre exists.
     */
    override fun handleSettingsEvent(event: MissionSettingsEvent) {
        if (event is SettingPathAngleChangedEvent
            || event is SettingSideOverlapChangedEvent
            || event is SettingAltitudeChangedEvent
            || event is SettingGridTypeChangedEvent
        ) {
            structureCenter?.let { center ->
                updatePath(
                    this.getStructureVertices(
                        structurePoints
                    ), center, missionSettingsParameters
                )
                redraw()
            }
        } else if (event is SettingFrontOverlapChangedEvent
            || event is SettingMaxSpeedChangedEvent
            || event is SettingTriggerCameraChangedEvent
            || event is SettingTriggerPathChangedEvent
            || event is SettingTriggerPhotoChangedEvent
        ) {
            // A statistics event is sent only when both a calculated path and a centre exist.
            pathResult?.let {
                structureCenter?.let { center ->
                    missionStatisticsBus.publish(
                        UpdateStatisticsEvent(
                            missionSettingsParameters,
                            MissionType.POLYGON,
                            getStructureVertices(
                                structurePoints
                            ), center, it
                        )
                    )
                }
            }
        }
    }

    /**
     * Vertex and midpoint markers are visible only while editing.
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
     * Does nothing when no points are stored. Otherwise the points are appended to the current
     * list and the centre is set from them. The structure, path and map are then rebuilt in that
     * order, since updatePath needs the centre.
     */
    override fun restoreMission(
        missionStorageHelper: MissionStorageHelper,
        projectEntity: ProjectEntity?
    ) {
        val mission = missionStorageHelper.getStructurePoints(projectEntity)
        mission?.let {
            this.structurePoints.addAll(mission)
            // A placeholder that the reset call below fills in from the points, so the non-null
            // assertions that follow hold.
            this.structureCenter = StructureCenterPoint(0.0, 0.0)
            this.resetCenterFromVertices(this.structurePoints, this.structureCenter!!)

            this.structure = createStructure(this.structurePoints)
            // Rotation state is announced only when a polygon was actually built, meaning at least
            // one point was loaded.
            if (this.structure != null) {
                this.missionEditorBus.publish(
                    MissionStructureCreatedEvent(
                        isRotationEnabled,
                        missionSettingsParameters.structureRotationAngle
                    )
                )
            }
            val structureVertices = this.getStructureVertices(this.structurePoints)
            this.updatePath(structureVertices, this.structureCenter!!, missionSettingsParameters)
            this.redraw()
        }
    }

    /**
     * Rebuilds the mission the same way restoreMission does, but from a coordinates string.
     */
    override fun loadMissionCoordinates(
        missionStorageHelper: MissionStorageHelper,
        coordinatesString: String
    ) {
        val loadedPoints = missionStorageHelper.getMissionCoordinates(coordinatesString)
        // The last parsed point is dropped. createStructure later closes the ring itself by
        // repeating the first point.
        this.structurePoints.addAll(loadedPoints.dropLast(1))
        this.structureCenter = StructureCenterPoint(0.0, 0.0)
        this.resetCenterFromVertices(this.structurePoints, this.structureCenter!!)

        this.structure = createStructure(this.structurePoints)
        if (this.structure != null) {
            this.missionEditorBus.publish(
                MissionStructureCreatedEvent(
                    isRotationEnabled,
                    missionSettingsParameters.structureRotationAngle
                )
            )
        }
        val structureVertices = this.getStructureVertices(this.structurePoints)
        this.updatePath(structureVertices, this.structureCenter!!, missionSettingsParameters)
        this.redraw()
    }

    /**
     * Stop-and-go missions count the photo positions along the calculated path, or 0 when there is
     * no path. Other missions count the flight waypoints built from the lastPhotoLocation setting.
     */
    override fun getEstimatedWaypointCount(): Int {
        if (missionSettingsParameters.stopAndGo) {
            return pathResult?.path?.let {
                pathPhotoHelper.calculateRoadPhotosLocations(
                    missionSettingsParameters,
                    this.structureCenter!!,
                    it
                ).size
            } ?: 0
        }

        return getFlightWaypoints(
            missionSettingsParameters.lastPhotoLocation
        ).size
    }
}
