/*
 * Edits a road mission as a clicked polyline on a Mapbox map and turns its computed path into a
 * DJI waypoint mission. Map clicks append vertices, each with a draggable midpoint before it, and
 * dragging a midpoint turns it into a vertex. Every geometry change rebuilds the line feature,
 * resets the structure center, recalculates the path through RoadPathHelper and redraws. The
 * structure points, center, path result and structure feature are shared with the MissionHelper
 * base class, and the stored path result feeds both waypoint generation and statistics. The flag
 * shouldOverridePointCreation lives for one drag gesture and is cleared by onMoveEnded.
 */
package si.cynevia.pilot.missionEditor.mission.road

import android.graphics.Color
import android.util.Log

import com.mapbox.geojson.Feature
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.FillLayer
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.PropertyValue
import com.mapbox.mapboxsdk.style.layers.SymbolLayer

import dji.common.mission.waypoint.Waypoint
import dji.common.mission.waypoint.WaypointAction
import dji.common.mission.waypoint.WaypointActionType
import dji.common.mission.waypoint.WaypointMission
import dji.common.mission.waypoint.WaypointMissionFinishedAction
import dji.common.mission.waypoint.WaypointMissionFlightPathMode
import dji.common.mission.waypoint.WaypointMissionHeadingMode

import si.cynevia.pilot.DjiConstants
import si.cynevia.pilot.bus.missionEditor.MissionEditorBus
import si.cynevia.pilot.bus.missionEditor.events.MissionStructureCreatedEvent
import si.cynevia.pilot.bus.missionSettings.events.MissionSettingsEvent
import si.cynevia.pilot.bus.missionSettings.events.SettingAltitudeChangedEvent
import si.cynevia.pilot.bus.missionSettings.events.SettingFrontOverlapChangedEvent
import si.cynevia.pilot.bus.missionSettings.events.SettingMaxSpeedChangedEvent
import si.cynevia.pilot.bus.missionSettings.events.SettingNumOfLinesChangedEvent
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
import si.cynevia.pilot.missionEditor.model.LocalLine
import si.cynevia.pilot.missionEditor.model.MissionType
import si.cynevia.pilot.missionEditor.model.points.AddVertexPoint
import si.cynevia.pilot.missionEditor.model.points.LocalPoint
import si.cynevia.pilot.missionEditor.model.points.StructureCenterPoint
import si.cynevia.pilot.missionEditor.model.points.StructurePoint
import si.cynevia.pilot.missionEditor.model.points.VertexPoint
import si.cynevia.pilot.missionEditor.path.road.RoadPathHelper
import si.cynevia.pilot.missionEditor.path.road.RoadPathResult
import si.cynevia.pilot.persistence.entities.ProjectEntity
import si.cynevia.pilot.storage.MissionStorageHelper

/**
 * Keeps structurePoints in the layout vertex, midpoint, vertex, and so on. Vertices sit at even
 * indices, and each odd index holds an AddVertexPoint halfway between its two neighbours; for
 * example, three clicked vertices give [V, M, V, M, V]. The index arithmetic in
 * moveStructurePoint, moveVertex, convertToVertex and deleteStructurePoint depends on that layout.
 */
class RoadMissionHelper constructor(
    missionId: String,
    featureCollector: FeatureCollector,
    missionSettingsParameters: MissionSettingsParameters,
    missionEditorBus: MissionEditorBus,
    missionStatisticsBus: MissionStatisticsBus
): MissionHelper(missionId, featureCollector, missionSettingsParameters, missionEditorBus, missionStatisticsBus) {

    companion object {
        /**
         * Prefix of the path polygon layer id; the full id appends the mission id, so each mission
         * gets its own layer.
         */
        const val LAYER_PATH_POLYGON_PREFIX = "layer-path-polygon-"
    }

    /**
     * Passed in every MissionStructureCreatedEvent this class publishes.
     */
    override val isRotationEnabled = false

    /**
     * Set once a dragged midpoint has been turned into a vertex, and cleared in onMoveEnded. While
     * it is set, drag and delete calls shift the incoming index by one, because convertToVertex
     * inserted a new midpoint before the converted point.
     */
    private var shouldOverridePointCreation = false

    /**
     * Draws point features whose showOnVertexLayer property is true, using the image named by
     * their icon property, enlarged and allowed to overlap. Its id must match the string returned
     * by getVertexLayerId.
     */
    private val vertexLayer = SymbolLayer("layer-vertex-$missionId", "source-id")
        .withProperties(
            PropertyFactory.iconImage("{icon}"),
            PropertyFactory.iconAllowOverlap(true),
            PropertyFactory.iconIgnorePlacement(true),
            PropertyFactory.iconSize(1.8f)
        )
        .withFilter(Expression.eq(Expression.literal("\$type"), Expression.literal("Point")))
        .withFilter(Expression.bool(Expression.get("showOnVertexLayer")))

    /**
     * Draws the black outline of the clicked polyline; createStructure sets the isNotPath flag
     * that this layer reads.
     */
    private val structureLayer = LineLayer("layer-structure-$missionId", "source-id")
        .withProperties(
            PropertyFactory.lineColor(Color.BLACK),
            PropertyFactory.lineWidth(3f)
        )
        .withFilter(Expression.eq(Expression.literal("\$type"), Expression.literal("LineString")))
        .withFilter(Expression.bool(Expression.get("isNotPath")))

    /**
     * Translucent fill for the polygon feature from RoadPathHelper.createPathPolygon; it is
     * visible only outside edit mode.
     */
    private val pathPolygonLayer = FillLayer("$LAYER_PATH_POLYGON_PREFIX$missionId", "source-id")
        .withProperties(
            PropertyFactory.fillColor(Color.BLACK),
            PropertyFactory.fillOpacity(.3f)
        )
        .withFilter(Expression.eq(Expression.geometryType(), Expression.literal("Polygon")))
        .withFilter(Expression.eq(Expression.literal("\$type"), Expression.literal("Polygon")))

    /**
     * White line for the computed flight path, selected by the isPath property of path features.
     */
    private val pathLayer = LineLayer("layer-path-$missionId", "source-id")
        .withProperties(
            PropertyFactory.lineColor(Color.WHITE),
            PropertyFactory.lineWidth(2f)
        )
        .withFilter(Expression.eq(Expression.literal("\$type"), Expression.literal("LineString")))
        .withFilter(Expression.bool(Expression.get("isPath")))

    /**
     * Icons for the mission start and end markers that updatePath adds; the features need
     * isMissionStartEnd set.
     */
    private val missionStartEndLayer = SymbolLayer("layer-mission-start-end-$missionId", "source-id")
        .withProperties(
            PropertyFactory.iconImage("{icon}"),
            PropertyFactory.iconAllowOverlap(true),
            PropertyFactory.iconIgnorePlacement(true)
        )
        .withFilter(Expression.eq(Expression.literal("\$type"), Expression.literal("Point")))
        .withFilter(Expression.bool(Expression.get("isMissionStartEnd")))

    /**
     * Computes the road path and its map features, sharing the base class conversion and math
     * helpers and receiving the statistics bus.
     */
    private val pathHelper = RoadPathHelper(conversionHelper, mathHelper, missionStatisticsBus)

    /**
     * True while map clicks may add vertices; toggled by onEditModeEnabled and onEditModeDisabled.
     */
    private var isEditing = true

    /**
     * Removal is allowed as soon as one vertex exists, including the single starting vertex.
     */
    override fun isPointRemovalEnabled(vertices: List<VertexPoint>): Boolean {
        return vertices.isNotEmpty()
    }

    override fun initializeLayers(style: Style) {

        // Layers are added bottom to top, so the fill polygon sits under the outline, the flight
        // path lies above both, and the vertex icons lie above the path.
        style.addLayer(pathPolygonLayer)
        style.addLayer(structureLayer)
        style.addLayer(pathLayer)
        style.addLayer(vertexLayer)

        // must be last: also shows up above the vertexes
        style.addLayer(missionStartEndLayer)
    }

    /**
     * Removes the layers in the reverse order of initializeLayers. The layer objects stay in
     * fields, so reAttachLayers adds the same instances again.
     */
    override fun detachLayers(style: Style) {
        style.removeLayer(missionStartEndLayer)
        style.removeLayer(vertexLayer)
        style.removeLayer(pathLayer)
        style.removeLayer(structureLayer)
        style.removeLayer(pathPolygonLayer)
    }

    override fun reAttachLayers(style: Style) {
        initializeLayers(style)
    }

    /**
     * Starts the mission with a single vertex at the center position. The center marker is hidden
     * because one vertex has no extent, and edit mode is switched on so the next map click adds
     * the second vertex.
     */
    override fun createInitialStructurePoints(structureCenter: StructureCenterPoint): List<StructurePoint>{
        structureCenter.setInvisible(true)
        onEditModeEnabled()

        return listOf(VertexPoint(structureCenter.latitude, structureCenter.longitude))
    }

    override fun getVertexLayerId(): String = "layer-vertex-$missionId"

    /**
     * Builds one LineString through every structure point, midpoints included; since midpoints lie
     * between their neighbours, the drawn line follows the vertices.
     */
    override fun createStructure(structurePoints: List<StructurePoint>): Feature {
        val pts = mutableListOf<Point>()
        structurePoints.forEach {
            pts.add(it.asPoint())
        }

        val lineString = LineString.fromLngLats(pts)
        val lineStringFeature = Feature.fromGeometry(lineString)
        lineStringFeature.addBooleanProperty("isNotPath", true)

        return lineStringFeature
    }

    override fun moveStructurePoint(
        structurePoints: MutableList<StructurePoint>,
        structureCenter: StructureCenterPoint,
        originIndex: Int,
        localDeltaX: Double,
        localDeltaY: Double,
        movedMap: LatLng
    ) {
        // An even index means a vertex was dragged, an odd one a midpoint. The first drag event on
        // a midpoint converts it to a vertex; later events of the same drag move the point at
        // originIndex + 1, where convertToVertex left it. For example, dragging index 1 of [V0, M,
        // V2] gives [V0, P, V1, N, V2], with the new vertex at index 2.
        if (originIndex % 2 == 0) {
            moveVertex(structurePoints, originIndex, movedMap)
        } else {
            if (shouldOverridePointCreation) {
                moveVertex(structurePoints, originIndex + 1, movedMap)
            } else {
                convertToVertex(structurePoints, originIndex)
                shouldOverridePointCreation = true
            }
        }

        // The center is the origin for local coordinate conversion during path calculation, so it
        // is recomputed after every move.
        resetCenterFromVertices(structurePoints, structureCenter)
    }

    override fun updatePath(
        vertices: List<VertexPoint>,
        structureCenter: StructureCenterPoint,
        missionSettingsParameters: MissionSettingsParameters
    ) {
        // The result is stored in the shared pathResult field before drawing, so waypoint
        // generation and statistics use the same path that is shown. When calculatePath returns
        // null, no new path features are added.
        pathResult = pathHelper.calculatePath(vertices, structureCenter, missionSettingsParameters)

        pathResult?.run {
            // Inside run, pathResult still names the field; it is cast to RoadPathResult to reach
            // its pathPoints, path, missionStart and missionEnd.
            val pathResult = pathResult as RoadPathResult

            val features = mutableListOf<Feature>()

            // The polygon and the path line are optional: a null from either helper just leaves
            // that feature out, while the start and end markers are added whenever a result
            // exists.
            pathHelper.createPathPolygon(pathResult.pathPoints, structureCenter, missionSettingsParameters.numOfLines)?.run {
                features.add(this)
            }

            pathHelper.featureFromPath(pathResult.path, structureCenter, conversionHelper)?.run {
                features.add(this)
            }

            features.add(pathResult.missionStart.asFeature())
            features.add(pathResult.missionEnd.asFeature())

            // All path features are handed over under one key derived from the mission id.
            featureCollector.addFeatures("path-features-${missionId}", features)
        }
    }

    /**
     * Moves the vertex and recomputes only the midpoints that touch it. The left midpoint exists
     * when originIndex > 1 (a vertex sits at originIndex - 2), and the right one when originIndex
     * < size - 2. For size 5, index 4 updates only index 3, and index 0 updates only index 1.
     */
    private fun moveVertex(
        structurePoints: List<StructurePoint>,
        originIndex: Int,
        movedLocation: LatLng
    ) {
        structurePoints[originIndex].setCoordinates(movedLocation)

        if (originIndex > 1) {
            structurePoints[originIndex - 1].setCoordinates(mathHelper.calculateInBetween(structurePoints[originIndex - 2], structurePoints[originIndex]))
        }
        if (originIndex < structurePoints.size - 2) {
            structurePoints[originIndex + 1].setCoordinates(mathHelper.calculateInBetween(structurePoints[originIndex + 2], structurePoints[originIndex]))
        }

    }

    /**
     * Replaces the midpoint with a VertexPoint that keeps its id and position, then inserts new
     * midpoints on both sides. The next midpoint goes in at originIndex + 1 before the previous
     * one goes in at originIndex, so the first insertion does not shift the second; afterwards the
     * new vertex sits at originIndex + 1.
     */
    private fun convertToVertex(
        structurePoints: MutableList<StructurePoint>,
        originIndex: Int
    ) {
        val lat = structurePoints[originIndex].latitude
        val lng = structurePoints[originIndex].longitude

        structurePoints[originIndex] = VertexPoint(structurePoints[originIndex].id, lat, lng)

        val vertex = structurePoints[originIndex].asPoint()
        // The modulo wraps the neighbour indices; for an odd index, both neighbours already lie
        // inside the list.
        val previousPoint = structurePoints[modulo(originIndex - 1, structurePoints.size)].asPoint()
        val previousInBetween = AddVertexPoint(mathHelper.calculateInBetween(previousPoint, vertex))
        val nextPoint = structurePoints[modulo(originIndex + 1, structurePoints.size)].asPoint()
        val nextInBetween = AddVertexPoint(mathHelper.calculateInBetween(vertex, nextPoint))

        structurePoints.add(originIndex + 1, nextInBetween)
        structurePoints.add(originIndex, previousInBetween)
    }

    /**
     * Ends the drag gesture, so the next drag on a midpoint converts it again instead of moving an
     * already converted vertex.
     */
    override fun onMoveEnded(draggedFeature: Feature) {
        shouldOverridePointCreation = false
    }

    override fun deleteStructurePoint(index: Int) {

        // Deleting the first vertex also removes the midpoint after it, which becomes index 0 once
        // the vertex is gone. On a single-vertex list, the second removal is skipped.
        if (index == 0) {
            structurePoints.removeAt(0)

            // check if any of the other points are available. If yes,
            // delete the in-between point that followed the first vertex
            if (structurePoints.isNotEmpty()) {
                structurePoints.removeAt(0)
            }
        } else {
            // During a drag on a converted midpoint, the real vertex is one position further
            // right, as in moveStructurePoint.
            val index = if (shouldOverridePointCreation) {
                index + 1
            } else {
                index
            }
            // Two removals at the same index drop the midpoint before the vertex and then the
            // vertex itself. For [V0, M1, V2, M3, V4] and index 2 this gives [V0, M3, V4], and the
            // surviving midpoint at index 1 is then re-placed between indices 0 and 2. Deleting
            // the last vertex skips that step, because index is no longer below the size.
            val deletedIndex = index - 1
            structurePoints.removeAt(deletedIndex)
            structurePoints.removeAt(deletedIndex)

            if (structurePoints.size > 1) {
                if (index > 0 && index < structurePoints.size) {
                    structurePoints[deletedIndex].setCoordinates(mathHelper.calculateInBetween(structurePoints[index - 2], structurePoints[index]))

                }
            }
        }

        // With one vertex left there is no line, so the center marker is hidden, as in
        // createInitialStructurePoints.
        if (structurePoints.size == 1)  {
            structureCenter?.setInvisible(true)
        }
    }

    override fun onMapClick(clickPosition: LatLng) {

        // Clicks only add vertices in edit mode and once a center exists. Each click rebuilds the
        // structure, moves the center, recalculates the path and redraws, in that order, because
        // the path uses the updated center.
        if (isEditing) {
            structureCenter?.run {
                spawnPoint(structurePoints, this, clickPosition)
                structure =
                    createStructure(structurePoints)

                resetCenterFromVertices(structurePoints, this)

                updatePath(
                    getStructureVertices(structurePoints),
                    this,
                    missionSettingsParameters
                )

                redraw()
            }
        }

        // Three points means two vertices and their midpoint, the first size at which the road has
        // a segment. This check runs on every click, in or out of edit mode, while the list has
        // that size.
        if (structurePoints.size == 3){
            missionEditorBus.publish(  MissionStructureCreatedEvent(isRotationEnabled, missionSettingsParameters.structureRotationAngle) )
        }
    }

    /**
     * Appends the clicked vertex, then inserts the midpoint between it and the previous last point
     * at size - 1, just before the new vertex: [V0] becomes [V0, V1] and then [V0, M, V1]. It
     * expects at least one point already in the list, and it shows the center marker.
     */
    private fun spawnPoint(
        structurePoints: MutableList<StructurePoint>,
        structureCenter: StructureCenterPoint,
        latLng: LatLng
    ) {
        structurePoints.add(VertexPoint(latLng))
        structureCenter.setInvisible(false)

        val midpoint = mathHelper.calculateInBetween(structurePoints[structurePoints.size - 2], structurePoints.last());
        structurePoints.add(structurePoints.size - 1, AddVertexPoint(midpoint))
    }

    override fun handleSettingsEvent(event: MissionSettingsEvent) {
        // Changes to lines, side overlap and altitude alter the path geometry, so the path is
        // recalculated and redrawn. The other listed settings leave the geometry alone and only
        // republish statistics for the stored pathResult; nothing is published before a path
        // exists or while the center is null.
        when (event) {
            is SettingNumOfLinesChangedEvent, is SettingSideOverlapChangedEvent, is SettingAltitudeChangedEvent -> {
                structureCenter?.run {
                    updatePath(
                        getStructureVertices(structurePoints),
                        this,
                        missionSettingsParameters
                    )

                    redraw()
                }
            } else -> {
                if (event is SettingFrontOverlapChangedEvent ||
                    event is SettingMaxSpeedChangedEvent ||
                    event is SettingTriggerCameraChangedEvent ||
                    event is SettingTriggerPathChangedEvent ||
                    event is SettingTriggerPhotoChangedEvent
                ) {
                    pathResult?.let { result ->
                        structureCenter?.run {
                            missionStatisticsBus.publish(UpdateStatisticsEvent(
                                missionSettingsParameters,
                                MissionType.ROAD,
                                getStructureVertices(structurePoints),
                                this,
                                result
                            ))
                        }
                    }
                }
            }
        }
    }

    /**
     * Editing shows the vertex handles and hides the path, polygon and start/end markers, and
     * onEditModeDisabled does the opposite. The visibility property is set through its name with a
     * plain string value.
     */
    override fun onEditModeEnabled() {
        isEditing = true

        vertexLayer.setProperties(PropertyValue(vertexLayer.visibility.name, "visible"))

        pathLayer.setProperties(PropertyValue(pathLayer.visibility.name, "none"))
        pathPolygonLayer.setProperties(PropertyValue(pathPolygonLayer.visibility.name, "none"))
        missionStartEndLayer.setProperties(PropertyValue(missionStartEndLayer.visibility.name, "none"))
    }

    override fun onEditModeDisabled() {
        isEditing = false

        vertexLayer.setProperties(PropertyValue(vertexLayer.visibility.name, "none"))

        pathLayer.setProperties(PropertyValue(pathLayer.visibility.name, "visible"))
        pathPolygonLayer.setProperties(PropertyValue(pathPolygonLayer.visibility.name, "visible"))
        missionStartEndLayer.setProperties(PropertyValue(missionStartEndLayer.visibility.name, "visible"))
    }

    override fun getEstimatedWaypointCount(): Int {
        // In stop-and-go mode the count is the number of photo locations along the path, or 0
        // without a path. Otherwise it counts the flight waypoints from the last photo location
        // onward.
        if (missionSettingsParameters.stopAndGo){
            return pathResult?.path?.run {
                pathPhotoHelper.calculateRoadPhotosLocations(missionSettingsParameters, structureCenter!!, this).size
            } ?: 0
        } else {
            return getFlightWaypoints(missionSettingsParameters.lastPhotoLocation).size
        }

    }

    override fun createWaypointMissionBuilder(): WaypointMission.Builder? {
        // Returns null when no path has been calculated, so no mission is built.
        val pathResult = pathResult as RoadPathResult? ?: return null

        val missionBuilder = WaypointMission.Builder()

        // Stop-and-go uses one photo waypoint per photo location; otherwise waypoints follow the
        // path corners and the camera fires at a distance interval. Both start after
        // lastPhotoLocation when it is set.
        if (missionSettingsParameters.stopAndGo){
            getStopAndGoFlightWaypoints(missionSettingsParameters.lastPhotoLocation).forEach{
                missionBuilder.addWaypoint(it)
            }
        } else {
            getFlightWaypoints(missionSettingsParameters.lastPhotoLocation).forEach{
                missionBuilder.addWaypoint(it)
            }
        }

        // The drone goes home after the last waypoint. Auto and max speed both take missionSpeed,
        // while each waypoint carries maxSpeed as its own speed.
        missionBuilder
            .finishedAction(WaypointMissionFinishedAction.GO_HOME)
            .flightPathMode(WaypointMissionFlightPathMode.NORMAL)
            .headingMode(WaypointMissionHeadingMode.AUTO)
            .autoFlightSpeed(missionSettingsParameters.missionSpeed.toFloat())
            .maxFlightSpeed(missionSettingsParameters.missionSpeed.toFloat())

        return missionBuilder
    }

    /**
     * Converts each separated road path into corner waypoints that shoot photos at a fixed
     * distance. The interval is sensor height / focal length × altitude × (1 − frontOverlap); for
     * example, 8.8 / 8.8 × 50 × (1 − 0.8) gives 10.
     */
    override fun getFlightWaypoints(startLocation: LatLng?): List<Waypoint>{
        // distance between photos along the path, from the photo footprint height and the front overlap
        val shootInterval = (missionSettingsParameters.cameraSenzorSize.height.toFloat() / missionSettingsParameters.cameraFocalLength * missionSettingsParameters.altitude.toFloat() * (1 - missionSettingsParameters.frontOverlap)).toFloat()

        var waypoints = mutableListOf<Waypoint>()
        // A null start location means the whole path is flown. Otherwise, lines are skipped until
        // the line holding the resume photo is found.
        var inputWasReached  = startLocation == null
        val pathResult = pathResult ?: return waypoints

        // Each separated path yields its own batch of waypoints, and the final point of each batch
        // takes the photo action.
        val separatedPaths = pathPhotoHelper.preparePathForRoad(pathResult.path)
        separatedPaths.forEach {

            var localPoints = mutableListOf<LocalPoint>()
            it.forEach { line ->
                if (waypoints.size > 0 || inputWasReached ) {
                    // Consecutive lines share an endpoint, so a start equal to the previous end is
                    // not added twice.
                    if (localPoints.size == 0 || localPoints.last() != line.start) {
                        localPoints.add(line.start)
                    }
                    localPoints.add(line.end)

                } else {
                    // Before the resume point is found, the line's photo locations are searched
                    // for startLocation; a line where it is not found adds nothing.
                    val photoLocations = getPhotoLocations(line)
                    val index = getLocationIndex(startLocation, photoLocations)

                    index?.let { index ->
                        if (index+1 <= photoLocations.size -1) {
                            localPoints.add(conversionHelper.globalPointToLocal(photoLocations[index+1], structureCenter!!.asPoint()))
                            localPoints.add(line.end)
                            inputWasReached = true
                        } else if (index+1 == photoLocations.size -1) {
                            localPoints.add(line.end)
                            inputWasReached = true
                        } else if (index + 1 == photoLocations.size) {
                            //reached end of line
                            inputWasReached = true
                        }
                    }
                }
            }

            // The points are local coordinates relative to the center until
            // generateWaypointsFromPoints converts them.
            waypoints.addAll(generateWaypointsFromPoints(localPoints, shootInterval))
            localPoints.clear()
        }


        return waypoints
    }

    /**
     * Every point except the last gets the shared speed and the distance interval dy, so the
     * camera fires along each leg; the last point instead carries one START_TAKE_PHOTO action. An
     * empty list gives no waypoints, and structureCenter must be set.
     */
    private fun generateWaypointsFromPoints(points: List<LocalPoint>, dy: Float): List<Waypoint> {
        val waypoints = mutableListOf<Waypoint>()

        points.forEach {
            val globalLatLng = conversionHelper.localPointToGlobal(it, structureCenter!!)

            if (it == points.last()) {
                // creates a single start take photo waypoint at the end of the path
                val waypoint = Waypoint(
                    globalLatLng.latitude,
                    globalLatLng.longitude,
                    missionSettingsParameters.altitude.toFloat()
                )
                waypoint.speed = missionSettingsParameters.maxSpeed.toFloat()
                waypoint.addAction(WaypointAction(WaypointActionType.START_TAKE_PHOTO, 0));
                waypoints.add(waypoint)
            } else {
                val waypoint = Waypoint(
                    globalLatLng.latitude,
                    globalLatLng.longitude,
                    missionSettingsParameters.altitude.toFloat()
                )
                waypoint.speed = missionSettingsParameters.maxSpeed.toFloat()
                Log.d("Road mission speed: ", "${missionSettingsParameters.maxSpeed.toFloat()}")
                waypoint.shootPhotoDistanceInterval = dy
                waypoints.add(waypoint)
            }

        }

        return waypoints
    }

    /**
     * Converts the road photo positions of one line from local coordinates to latitude and
     * longitude, in the helper's order, so they can be compared with a LatLng start location.
     */
    override fun getPhotoLocations(line: LocalLine): List<LatLng> {
        val result = mutableListOf<LatLng>()
        pathPhotoHelper.getRoadPhotoLocations(missionSettingsParameters, line).forEach {
            result.add(conversionHelper.localPointToGlobal(it, structureCenter!!))
        }
        return result
    }

    /**
     * Builds one waypoint with a photo action per photo location, starting at the index that
     * getLastIndex gives for startLocation. The list stops at DjiConstants.MAX_MISSION_WAYPOINTS,
     * and photos past that count are left out.
     */
    override fun getStopAndGoFlightWaypoints(startLocation: LatLng?): List<Waypoint> {
        val waypoints = mutableListOf<Waypoint>()
        val path = pathResult?.path ?: return waypoints

        val photoLocations = pathPhotoHelper.calculateRoadPhotosLocations(missionSettingsParameters, structureCenter!!, path)
        val photoCount = photoLocations.size

        var index = getLastIndex(photoLocations, startLocation)

        while (index < photoCount) {
            val point = photoLocations[index].let{LatLng(it.latitude, it.longitude)}
            index ++

            val waypoint = Waypoint(
                point.latitude,
                point.longitude,
                missionSettingsParameters.altitude.toFloat()
            )
            waypoint.speed = missionSettingsParameters.maxSpeed.toFloat()
            waypoint.addAction(WaypointAction(WaypointActionType.START_TAKE_PHOTO, 0));
            waypoints.add(waypoint)
            if(waypoints.size>=DjiConstants.MAX_MISSION_WAYPOINTS){
                break;
            }
        }
        return  waypoints;
    }

    /**
     * Rebuilds the editor from stored points. A single point becomes a hidden center at that spot;
     * more points get a center computed from them. Edit mode, structure, created event, path and
     * redraw then follow, and a null result leaves the mission unchanged.
     */
    override fun restoreMission(missionStorageHelper: MissionStorageHelper, projectEntity: ProjectEntity?) {
        val vertices = missionStorageHelper.getStructurePoints(projectEntity)

        vertices?.run {
            structurePoints.addAll(this)

            if (this.size == 1) {
                structureCenter = StructureCenterPoint(this[0].asPoint()).also{
                    it.setInvisible(true)
                }
            } else {
                // resetCenterFromVertices replaces these coordinates, using the vertices, before
                // the path uses the center.
                structureCenter = StructureCenterPoint(0.0, 0.0)
                resetCenterFromVertices(structurePoints, structureCenter!!)
            }


            onEditModeEnabled()

            structure =
                createStructure(structurePoints)

            structure?.run {
                missionEditorBus.publish(  MissionStructureCreatedEvent(isRotationEnabled, missionSettingsParameters.structureRotationAngle) )
            }

            updatePath(
                getStructureVertices(structurePoints),
                structureCenter!!,
                missionSettingsParameters
            )

            redraw()
        }
    }

    /**
     * Works like restoreMission for points parsed from a coordinates string, but without the
     * single-point case and without switching edit mode on.
     */
    override fun loadMissionCoordinates(missionStorageHelper: MissionStorageHelper, coordinatesString: String) {
        val vertices = missionStorageHelper.getMissionCoordinates(coordinatesString)

        structurePoints.addAll(vertices)
        structureCenter = StructureCenterPoint(0.0, 0.0)
        resetCenterFromVertices(structurePoints, structureCenter!!)

        structure =
            createStructure(structurePoints)
        structure?.run {
            missionEditorBus.publish(  MissionStructureCreatedEvent(isRotationEnabled, missionSettingsParameters.structureRotationAngle) )
        }

        updatePath(
            getStructureVertices(structurePoints),
            structureCenter!!,
            missionSettingsParameters
        )

        redraw()
    }
}
