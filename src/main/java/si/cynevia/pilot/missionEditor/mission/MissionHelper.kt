/*
 * Holds the shared editing and flight-planning logic for one mission's structure on a Mapbox map,
 * with subclasses supplying the shape-specific parts. Map clicks, drags and rotations change
 * `structurePoints` and `structureCenter`, then rebuild `structure`, ask the subclass to recompute
 * the path, and redraw through the `FeatureCollector` under keys that include `missionId`. While a
 * drag runs, a remove zone is shown on the editor bus, and releasing inside it deletes a point or
 * the whole structure. From `pathResult`, DJI waypoint missions are built either as continuous
 * lines or as stop-and-go photo stops, and can resume after `lastPhotoLocation`.
 */
package si.cynevia.pilot.missionEditor.mission

import android.graphics.PointF

import com.mapbox.geojson.Feature
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style

import dji.common.mission.waypoint.Waypoint
import dji.common.mission.waypoint.WaypointAction
import dji.common.mission.waypoint.WaypointActionType
import dji.common.mission.waypoint.WaypointMission
import dji.common.mission.waypoint.WaypointMissionFinishedAction
import dji.common.mission.waypoint.WaypointMissionFlightPathMode
import dji.common.mission.waypoint.WaypointMissionHeadingMode

import si.cynevia.pilot.DjiConstants
import si.cynevia.pilot.MapboxObserver
import si.cynevia.pilot.bus.missionEditor.MissionEditorBus
import si.cynevia.pilot.bus.missionEditor.events.HideRemoveViewEvent
import si.cynevia.pilot.bus.missionEditor.events.MissionStructureCreatedEvent
import si.cynevia.pilot.bus.missionEditor.events.MissionStructureDeletedEvent
import si.cynevia.pilot.bus.missionEditor.events.RemoveViewHighlightChangedEvent
import si.cynevia.pilot.bus.missionEditor.events.ShowRemoveViewEvent
import si.cynevia.pilot.bus.missionSettings.events.MissionSettingsEvent
import si.cynevia.pilot.bus.missionStatistics.MissionStatisticsBus
import si.cynevia.pilot.helpers.CoordinateConverterHelper
import si.cynevia.pilot.helpers.MathHelper
import si.cynevia.pilot.missionEditor.FeatureCollector
import si.cynevia.pilot.missionEditor.MissionSettingsParameters
import si.cynevia.pilot.missionEditor.model.LocalLine
import si.cynevia.pilot.missionEditor.model.points.StructureCenterPoint
import si.cynevia.pilot.missionEditor.model.points.StructurePoint
import si.cynevia.pilot.missionEditor.model.points.VertexPoint
import si.cynevia.pilot.missionEditor.path.PathPhotoHelper
import si.cynevia.pilot.missionEditor.path.PathResult
import si.cynevia.pilot.persistence.entities.ProjectEntity
import si.cynevia.pilot.storage.MissionStorageHelper

/**
 * Subclasses define how the initial points, the structure feature and the path are produced; this
 * base class keeps the drag, delete, rotate and waypoint flow common to all of them.
 */
abstract class MissionHelper(
    val missionId: String,
    val featureCollector: FeatureCollector,
    protected val missionSettingsParameters: MissionSettingsParameters,
    val missionEditorBus: MissionEditorBus,
    val missionStatisticsBus: MissionStatisticsBus
) :
    MapboxObserver {

    /**
     * Feature built by `createStructure` from the current points; it is null before the first
     * click and after deletion, and `redraw` skips editor features while it is null.
     */
    protected var structure: Feature? = null
    /**
     * Reference point for all local coordinate conversions; code paths that use it with `!!`
     * assume a structure exists.
     */
    protected var structureCenter: StructureCenterPoint? = null
    val structurePoints: MutableList<StructurePoint> = ArrayList()
    /**
     * Result of the subclass's `updatePath`; without it no waypoint mission can be built.
     */
    var pathResult: PathResult? = null

    protected val conversionHelper = CoordinateConverterHelper()
    protected val mathHelper = MathHelper()

    protected val pathPhotoHelper = PathPhotoHelper()

    /**
     * Screen y coordinate of the remove zone's edge; it stays 0 until `setRemoveViewBorder` is
     * called, so no on-screen drag position counts as inside the zone before then.
     */
    private var removeViewBorder: Int = 0
    private var isRemoveHighlighted = false
    /**
     * `isRemovingStructure` and `isRemovingPoint` record what `onMoveBegin` decided the drag may
     * delete; `onMoveEnd` reads them and then clears them.
     */
    private var isRemovingStructure = false
    private var isRemovingPoint = false

    /**
     * Subclass hooks: layer setup, edit-mode switching, path generation, persistence and per-point
     * movement are shape-specific.
     */
    abstract fun initializeLayers(style: Style)
    abstract fun onEditModeEnabled()
    abstract fun onEditModeDisabled()
    abstract fun updatePath(
        vertices: List<VertexPoint>,
        structureCenter: StructureCenterPoint, missionSettingsParameters: MissionSettingsParameters
    )

    abstract val isRotationEnabled: Boolean
    abstract fun isPointRemovalEnabled(vertices: List<VertexPoint>): Boolean
    protected abstract fun createStructure(structurePoints: List<StructurePoint>): Feature?
    abstract fun getVertexLayerId(): String
    abstract fun handleSettingsEvent(event: MissionSettingsEvent)
    abstract fun restoreMission(missionStorageHelper: MissionStorageHelper, projectEntity: ProjectEntity?)
    abstract fun getEstimatedWaypointCount(): Int
    abstract fun loadMissionCoordinates(missionStorageHelper: MissionStorageHelper, coordinatesString: String)
    protected abstract fun createInitialStructurePoints(structureCenter: StructureCenterPoint): List<StructurePoint>
    abstract fun moveStructurePoint(
        structurePoints: MutableList<StructurePoint>,
        structureCenter: StructureCenterPoint,
        originIndex: Int,
        localDeltaX: Double,
        localDeltaY: Double,
        movedMap: LatLng
    )

    /**
     * Assumes the map style is already loaded; a null style throws here.
     */
    override fun onMapboxReady(mapView: MapView, mapboxMap: MapboxMap) {
        initializeLayers(mapboxMap.style!!)
    }

    fun setRemoveViewBorder(yPosition: Int) {
        removeViewBorder = yPosition
    }

    /**
     * The first click on an empty mission creates the whole structure centered at the click; every
     * later click is passed to `onMapClick` for the subclass to handle.
     */
    open fun handleMapClick(clickPosition: LatLng){
        if (structurePoints.isEmpty()) {
            val point = StructureCenterPoint(clickPosition.latitude, clickPosition.longitude)
            structurePoints.addAll(createInitialStructurePoints(point))
            structureCenter = point

            structure = createStructure(structurePoints)

            // The creation event is published only when the subclass produced a feature and more
            // than one point, so a single-point structure raises no event.
            if (structure != null && structurePoints.size > 1) {
                missionEditorBus.publish(
                    MissionStructureCreatedEvent(isRotationEnabled,
                        missionSettingsParameters.structureRotationAngle)
                )
            }
            updatePath(getStructureVertices(structurePoints), structureCenter!!, missionSettingsParameters)
            redraw()
        } else {
            onMapClick(clickPosition)
        }

    }

    /**
     * Moves the whole structure so that its center lands on `center`; it does nothing when no
     * structure exists.
     */
    fun relocateStructure(center: LatLng) {
        if (structureCenter != null) {
            // The offset is taken in local coordinates around the current center, so moving every
            // point by it keeps the shape intact.
            val deltaPoint = conversionHelper.globalPointToLocal(center, LatLng(structureCenter!!.latitude, structureCenter!!.longitude))
            moveStructure(deltaPoint.x, deltaPoint.y)
            structure = createStructure(structurePoints)

            updatePath(getStructureVertices(structurePoints), structureCenter!!, missionSettingsParameters)
            redraw()
        }
    }

    /**
     * Decides at drag start what the drag may delete: dragging the center can remove the whole
     * structure, and dragging a regular vertex can remove that point if the subclass allows
     * removal. The add-vertex handle is never a removal candidate.
     */
    fun onMoveBegin(draggedFeature: Feature, mapViewOffsetX: Int, mapViewOffsetY: Int) {
        if (draggedFeature.id() == structureCenter?.id) {
            isRemovingStructure = true
            missionEditorBus.publish(ShowRemoveViewEvent())
        } else if (isPointRemovalEnabled(getStructureVertices(structurePoints)) &&
            draggedFeature.hasProperty("icon") &&
            "mission-add-vertex-point-image" != draggedFeature.getStringProperty("icon")
        ) {
            isRemovingPoint = true
            missionEditorBus.publish(ShowRemoveViewEvent())
        }
        onMoveBegan(draggedFeature)
    }


    /**
     * Runs on every drag step: it updates the remove-zone highlight, applies the movement in local
     * coordinates, and then rebuilds the feature, the path and the drawing.
     */
    fun onMove(draggedFeature: Feature, movedScreen: PointF, originMap: LatLng, movedMap: LatLng, mapViewOffsetX: Int, mapViewOffsetY: Int) {
        // The highlight is on only when this drag may delete something and the finger is above
        // `removeViewBorder`.
        isRemoveHighlighted = (isRemovingPoint || isRemovingStructure)
                && checkDeleteCriteria(movedScreen)
        missionEditorBus.publish(RemoveViewHighlightChangedEvent(isRemoveHighlighted))
        val deltaPoint = conversionHelper.globalPointToLocal(movedMap, originMap)

        if (draggedFeature.id() != structureCenter?.id) {
            // A dragged vertex is moved by the subclass, which gets the point's index; if no point
            // has the feature's id, the index passed is -1.
            moveStructurePoint(
                structurePoints,
                structureCenter!!,
                structurePoints.indexOfFirst { point -> point.id == draggedFeature.id() },
                deltaPoint.x, deltaPoint.y, movedMap
            )
        } else {
            moveStructure(deltaPoint.x, deltaPoint.y)
        }

        structure = createStructure(structurePoints)

        updatePath(getStructureVertices(structurePoints), structureCenter!!, missionSettingsParameters)
        redraw()
    }

    /**
     * The deletion happens only when the drag is released while the remove zone is highlighted;
     * otherwise the drag just ends.
     */
    fun onMoveEnd(draggedFeature: Feature, mapViewOffsetX: Int, mapViewOffsetY: Int) {
        if (isRemoveHighlighted) {
            if (isRemovingStructure) {
                deleteStructure()
            } else {
                // The base `deleteStructurePoint` does nothing, so point removal only takes effect
                // in subclasses that override it.
                deleteStructurePoint(structurePoints.indexOfFirst { point ->
                    point.id == draggedFeature.id()
                })
                if (structurePoints.isEmpty()) {
                    deleteStructure()
                } else {
                    // After a removal, the center is moved to the mean of the remaining vertices
                    // before the structure and path are rebuilt.
                    resetCenterFromVertices(structurePoints, structureCenter!!)
                    structure = createStructure(structurePoints)

                    updatePath(getStructureVertices(structurePoints), structureCenter!!, missionSettingsParameters)
                }
            }
        }
        // The flags are cleared on every release so that the next drag starts undecided.
        isRemoveHighlighted = false
        isRemovingStructure = false
        isRemovingPoint = false
        missionEditorBus.publish(HideRemoveViewEvent())
        onMoveEnded(draggedFeature)
        redraw()
    }

    /**
     * Rotates each point about `structureCenter` by converting it to local coordinates, rotating
     * it with `MathHelper`, and converting it back; the center itself does not move.
     */
    fun rotate(angle: Double) {
        if(!structurePoints.isEmpty()) {
            for (structurePoint in structurePoints) {
                val localPoint = conversionHelper.globalPointToLocal(structurePoint, structureCenter!!)
                val rotatedPoint = mathHelper.rotateLocalPoint(localPoint, angle)
                structurePoint.coordinates = conversionHelper.localPointToGlobal(rotatedPoint, structureCenter!!)
            }

            structure = createStructure(structurePoints)
            updatePath(getStructureVertices(structurePoints), structureCenter!!, missionSettingsParameters)
            redraw()
        }
    }

    /**
     * Returns null unless at least two vertices exist, so a lone point never yields degenerate
     * bounds.
     */
    fun getStructureBounds(): LatLngBounds? {
        val vertices = getStructureVertices(structurePoints)
        return if (vertices.size > 1) {
            val bounds = mathHelper.findBoundingBox(vertices)
            LatLngBounds.from(bounds.north(), bounds.east(), bounds.south(), bounds.west())
        } else {
            null
        }
    }


    /**
     * Builds the DJI mission from `pathResult`, using stop-and-go stops or continuous lines, and
     * resumes after `lastPhotoLocation` when one is set. The mission goes home when finished, and
     * both auto and max speed come from `missionSpeed`.
     */
    open fun createWaypointMissionBuilder(): WaypointMission.Builder? {
        if (pathResult == null) return null

        val builder = WaypointMission.Builder()

        if(missionSettingsParameters.stopAndGo) {
            for (waypoint in getStopAndGoFlightWaypoints(missionSettingsParameters.lastPhotoLocation)) {
                builder.addWaypoint(waypoint)
            }
        } else {
            for (waypoint in getFlightWaypoints(missionSettingsParameters.lastPhotoLocation)) {
                builder.addWaypoint(waypoint)
            }
        }

        // `flightPathMode` is called twice; the second call picks CURVED or NORMAL from
        // `curvedMode`.
        builder
            .finishedAction(WaypointMissionFinishedAction.GO_HOME)
            .flightPathMode(WaypointMissionFlightPathMode.NORMAL)
            .headingMode(WaypointMissionHeadingMode.AUTO)
            .autoFlightSpeed(missionSettingsParameters.missionSpeed.toFloat())
            .maxFlightSpeed(missionSettingsParameters.missionSpeed.toFloat())
            .flightPathMode(if (missionSettingsParameters.curvedMode) WaypointMissionFlightPathMode.CURVED else WaypointMissionFlightPathMode.NORMAL)
        return builder
    }

    /**
     * Builds start and end waypoints for each path line. For example, a sensor height of 8.8 and a
     * focal length of 8.8 at altitude 100 with `frontOverlap` 0.8 give dy = 1 × 100 × 0.2 = 20.
     */
    open fun getFlightWaypoints(startLocation: LatLng?): List<Waypoint> {
        // Spacing between photos along a line, from the camera footprint and the front overlap
        val dy = missionSettingsParameters.cameraSenzorSize.height.toFloat() / missionSettingsParameters.cameraFocalLength * missionSettingsParameters.altitude.toFloat() * (1 - missionSettingsParameters.frontOverlap)

        val waypoints = mutableListOf<Waypoint>()
        // With no resume location, every line is flown in full; otherwise lines are skipped until
        // the line containing the last taken photo is found.
        var shouldPassPath =  startLocation == null
        pathResult?.let { result ->
            for (line in result.path) {
                // Once any waypoint has been added, or the resume point was the final photo of an
                // earlier line, all remaining lines are added in full.
                if (waypoints.size > 0 || shouldPassPath) {
                    waypoints.addAll(
                        getLineWaypoints(
                            conversionHelper.localPointToGlobal(line.start, structureCenter!!),
                            conversionHelper.localPointToGlobal(line.end, structureCenter!!),
                            dy
                        )
                    )
                } else {
                    val positions = getPhotoLocations(line)
                    // A line whose photo positions do not contain `startLocation` is skipped
                    // entirely.
                    val nextPhotoIndex = getLocationIndex(startLocation, positions)?.plus(1) ?: continue

                    // With 5 positions: a match at index 2 gives next 3, so the line is flown from
                    // position 3 to its end; a match at 3 gives next 4, so only an end waypoint at
                    // position 4 is added; a match at 4 gives next 5, so later lines are flown in
                    // full.
                    when(nextPhotoIndex)  {
                        (positions.size - 1) -> waypoints.addAll(getLineWaypoints(null, positions[nextPhotoIndex], dy))
                        positions.size -> shouldPassPath = true
                        else -> waypoints.addAll(getLineWaypoints(positions[nextPhotoIndex], conversionHelper.localPointToGlobal(line.end, structureCenter!!), dy))
                    }
                }

            }
        }
        return waypoints
    }

    /**
     * A start point gets the photo interval and the speed, and an end point gets a take-photo
     * action; either point may be null and is then left out.
     */
    open fun getLineWaypoints(startPoint: LatLng?, endPont: LatLng?, dy: Double): List<Waypoint> {
        val waypoints = mutableListOf<Waypoint>()

        if(startPoint != null) {
            val waypointStart = Waypoint(
                startPoint.latitude,
                startPoint.longitude,
                missionSettingsParameters.altitude.toFloat()
            )
            // The distance interval is first set to dy; in distance mode it is then replaced by
            // the configured interval, while in time mode dy remains and a time interval is added.
            waypointStart.shootPhotoDistanceInterval = dy.toFloat()

            if (missionSettingsParameters.timeMode) {
                waypointStart.shootPhotoTimeInterval =
                    missionSettingsParameters.shootPhotoTimeInterval.toFloat()
            } else {
                waypointStart.shootPhotoDistanceInterval =
                    missionSettingsParameters.shootPhotoDistanceInterval.toFloat()
            }
            waypointStart.speed = missionSettingsParameters.maxSpeed.toFloat()
            if (missionSettingsParameters.curvedMode) {
                waypointStart.cornerRadiusInMeters =
                    missionSettingsParameters.cornerRadius.toFloat()
            }
            waypoints.add(waypointStart)
        }

        if(endPont != null) {
            val waypointEnd = Waypoint(
                endPont.latitude,
                endPont.longitude,
                missionSettingsParameters.altitude.toFloat()
            )
            // Each line's end waypoint triggers a single photo on arrival.
            waypointEnd.addAction(WaypointAction(WaypointActionType.START_TAKE_PHOTO, 0))
            if (missionSettingsParameters.curvedMode) {
                waypointEnd.cornerRadiusInMeters =
                    missionSettingsParameters.cornerRadius.toFloat()
            }
            waypoints.add(waypointEnd)
        }
        return waypoints
    }

    /**
     * Converts the helper's local photo positions for one line into map coordinates around the
     * structure center, in the same order.
     */
    open fun getPhotoLocations(line: LocalLine): List<LatLng> {
        val photoLocations = mutableListOf<LatLng>()
        for (point in pathPhotoHelper.getPhotoLocations(missionSettingsParameters, line)) {
            photoLocations.add(conversionHelper.localPointToGlobal(point, structureCenter!!))
        }
        return photoLocations
    }

    /**
     * Returns the index of the first exact match of `location`, or null when `location` is null or
     * does not match any entry.
     */
    fun getLocationIndex(location: LatLng?, list: List<LatLng>): Int? {
        if (location == null) return null

        var index = 0
        for (item in list) {
            if (location == item) {
                return index
            }
            index++
        }

        return null
    }

    /**
     * Places one photo-taking stop at each grid photo location over the whole path, resuming after
     * the last occurrence of `startLocation`.
     */
    open fun getStopAndGoFlightWaypoints(startLocation: LatLng?): List<Waypoint> {
        val waypoints = mutableListOf<Waypoint>()
        pathResult?.path?.let { path ->
            val photoLocations = pathPhotoHelper.calculateGridPhotosLocations(
                missionSettingsParameters,
                structureCenter!!,
                path
            )
            // Adding stops ends at the last location or when the waypoint count reaches
            // `DjiConstants.MAX_MISSION_WAYPOINTS`, whichever comes first.
            var nextPhotoIndex = getLastIndex(photoLocations, startLocation)

            // At most 96 waypoints are added
            while (nextPhotoIndex < photoLocations.size && waypoints.size < DjiConstants.MAX_MISSION_WAYPOINTS) {
                val location = photoLocations[nextPhotoIndex]
                val photoWaypoint =
                    Waypoint(location.latitude, location.longitude, missionSettingsParameters.altitude.toFloat())
                photoWaypoint.speed = missionSettingsParameters.maxSpeed.toFloat()
                photoWaypoint.addAction(WaypointAction(WaypointActionType.START_TAKE_PHOTO, 0))
               waypoints.add(photoWaypoint)

                nextPhotoIndex++
            }
        }

        return waypoints
    }

    /**
     * Searches from the end so that the last occurrence wins: for [A, B, A] with start A, the
     * result is 3. The result is 0 when `startLocation` is null or not found.
     */
    fun getLastIndex(expectedPhotoLocations: List<LatLng>, startLocation: LatLng?): Int {
        if (startLocation != null) {
            for (item in expectedPhotoLocations.withIndex().reversed()) {
                if (item.value == startLocation) {
                    return item.index + 1
                }
            }
        }
        return 0
    }

    /**
     * Shifts every point by the same local offset. The center moves only after the loop, so each
     * point is converted against the same reference position.
     */
    private fun moveStructure(localDeltaX: Double, localDeltaY: Double) {
        for (point in structurePoints) {
            conversionHelper.moveGlobalPoint(point, structureCenter!!, localDeltaX, localDeltaY)
        }
        conversionHelper.moveGlobalPoint(structureCenter!!, structureCenter!!, localDeltaX, localDeltaY)
    }

    /**
     * Keeps only `VertexPoint` entries, in their original order; other structure points are
     * excluded from paths, bounds and re-centering.
     */
    protected open fun getStructureVertices(structurePoints: List<StructurePoint>): List<VertexPoint> {
        return structurePoints
            .filter { point -> point is VertexPoint }
            .map { point -> point as VertexPoint }
    }

    /**
     * Sets the center to the arithmetic mean of the vertex coordinates; for example, vertices at
     * latitudes 46.0 and 46.2 give 46.1. With no vertices, 0.0 / 0 makes both coordinates NaN.
     */
    protected fun resetCenterFromVertices(structurePoints: List<StructurePoint>, structureCenter: StructureCenterPoint) {
        val structureVertices = getStructureVertices(structurePoints)
        var latSum = 0.0
        var lngSum = 0.0
        for (vertex in structureVertices) {
            latSum += vertex.latitude
            lngSum += vertex.longitude
        }

        structureCenter.latitude = latSum / structureVertices.size
        structureCenter.longitude = lngSum / structureVertices.size
    }

    /**
     * Screen y grows downward, so a smaller y means the finger is above the border, inside the
     * remove zone.
     */
    private fun checkDeleteCriteria(location: PointF): Boolean {
        return location.y < removeViewBorder
    }

    protected open fun onMoveBegan(draggedFeature: Feature){}
    protected open fun onMapClick(clickPosition: LatLng){}
    protected open fun onMoveEnded(draggedFeature: Feature){}
    protected open fun deleteStructurePoint(index: Int) { }

    /**
     * Resets all structure state and clears the expected photo count. It also removes both the
     * editor and path feature groups for this mission, and announces the deletion on the bus.
     */
    protected open fun deleteStructure() {
        structurePoints.clear()
        structure = null
        structureCenter = null
        pathResult = null
        missionSettingsParameters.numberOfExpectedPhotos = 0
        featureCollector.removeFeatures("mission-editor-features-$missionId")
        featureCollector.removeFeatures("path-features-$missionId")
        missionEditorBus.publish(MissionStructureDeletedEvent())
    }

    /**
     * Replaces this mission's editor features with the structure, its center and every point, in
     * that order. The collector redraws even when the structure is null, so removed features
     * disappear from the map.
     */
    open fun redraw() {
        if(structure != null) {
            val features = mutableListOf<Feature>()
            features.add(structure!!)
            features.add(structureCenter!!.asFeature())
            for (point in structurePoints) {
                features.add(point.asFeature())
            }

            featureCollector.addFeatures("mission-editor-features-$missionId", features)
        }
        featureCollector.redraw()
    }

    override fun onMapboxDestroy() {}
}
