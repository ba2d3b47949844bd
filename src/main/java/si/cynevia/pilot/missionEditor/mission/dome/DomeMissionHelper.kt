/*
 * Builds a dome mission: a circular waypoint path around a center point, which comes from a map
 * click in manual mode or from the drone's live position once it flies high enough. The path
 * helper computes the path, and its result can replace the structure points. It also supplies path
 * lines, start and end markers and three altitude labels A, B and C, which go into the feature
 * collector under keys that include the mission id. Settings events either recompute the whole
 * path or only redraw the labels. Drone state updates set altitudeA and then create the structure
 * or move it.
 */
package si.cynevia.pilot.missionEditor.mission.dome

import android.graphics.Color

import com.mapbox.geojson.Feature
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.expressions.Expression.bool
import com.mapbox.mapboxsdk.style.expressions.Expression.eq
import com.mapbox.mapboxsdk.style.expressions.Expression.get
import com.mapbox.mapboxsdk.style.expressions.Expression.literal
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAllowOverlap
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconIgnorePlacement
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconImage
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconRotate
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconSize
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.textColor
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.textField
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.textSize
import com.mapbox.mapboxsdk.style.layers.SymbolLayer

import dji.common.mission.waypoint.Waypoint
import dji.common.mission.waypoint.WaypointAction
import dji.common.mission.waypoint.WaypointActionType
import dji.common.mission.waypoint.WaypointMission
import dji.common.mission.waypoint.WaypointMissionFinishedAction
import dji.common.mission.waypoint.WaypointMissionFlightPathMode
import dji.common.mission.waypoint.WaypointMissionHeadingMode
import dji.common.model.LocationCoordinate2D

import kotlin.math.abs
import kotlin.math.ceil

import si.cynevia.pilot.bus.dji.events.aircraft.DroneInfoResultEvent
import si.cynevia.pilot.bus.missionEditor.MissionEditorBus
import si.cynevia.pilot.bus.missionEditor.events.HidePersistentMessageEvent
import si.cynevia.pilot.bus.missionEditor.events.MissionStructureCreatedEvent
import si.cynevia.pilot.bus.missionEditor.events.ShowPersistentMessageEvent
import si.cynevia.pilot.bus.missionSettings.MissionSettingsBus
import si.cynevia.pilot.bus.missionSettings.events.DomeAltitudeSettingsChangedEvent
import si.cynevia.pilot.bus.missionSettings.events.DomeAngleSettingsChangedEvent
import si.cynevia.pilot.bus.missionSettings.events.MissionSettingsEvent
import si.cynevia.pilot.bus.missionStatistics.MissionStatisticsBus
import si.cynevia.pilot.dji.module.DjiFlightControllerState
import si.cynevia.pilot.helpers.AppSettings
import si.cynevia.pilot.helpers.roundTo
import si.cynevia.pilot.helpers.UnitConverter
import si.cynevia.pilot.missionEditor.FeatureCollector
import si.cynevia.pilot.missionEditor.MissionSettingsParameters
import si.cynevia.pilot.missionEditor.mission.grid.GridMissionHelper
import si.cynevia.pilot.missionEditor.model.points.StructureCenterPoint
import si.cynevia.pilot.missionEditor.model.points.StructurePoint
import si.cynevia.pilot.missionEditor.model.points.TextMapPoint
import si.cynevia.pilot.missionEditor.model.points.VertexPoint
import si.cynevia.pilot.missionEditor.path.dome.DomePathHelper

/**
 * Reuses GridMissionHelper's feature and layer handling and overrides how the path, waypoints and
 * structure are made; appSettings is kept only to pick metric or imperial units for the height
 * prompt.
 */
class DomeMissionHelper(
        missionId: String,
        featureCollector: FeatureCollector,
        missionSettingsParameters: MissionSettingsParameters,
        missionEditorBus: MissionEditorBus,
        missionStatisticsBus: MissionStatisticsBus,
        missionSettingsBus: MissionSettingsBus,
        private val appSettings: AppSettings
) : GridMissionHelper(missionId, featureCollector, missionSettingsParameters, missionEditorBus, missionStatisticsBus) {

    companion object {
        /**
         * Combined with a letter A, B or C and the mission id to form one feature key per label;
         * addAltitudeLabelsFeatures and deleteStructure build the same three keys.
         */
        const val FEATURE_ALTITUDE_LABEL_PREFIX = "DOME_ALTITUDE_LABEL_"
    }

    init {
        // Overwrites the shared parameters object at construction, so getEstimatedWaypointCount
        // starts from 15 degrees: ceil(360 / 15) * 3 = 72.
        missionSettingsParameters.angleBetweenImages = 15.0F
    }

    private val pathHelper = DomePathHelper(appSettings, conversionHelper, mathHelper, missionStatisticsBus, missionSettingsBus)
    private val unitConverter = UnitConverter()
    /**
     * Positions of the last computed altitude labels, kept so an altitude settings change can
     * redraw the labels without recomputing the path; null until updatePath gets a result.
     */
    private var currentLabelA: LatLng? = null
    private var currentLabelB: LatLng? = null
    private var currentLabelC: LatLng? = null

    override val isRotationEnabled = true

    /**
     * Draws each feature's "icon" property rotated by its "pointRotation" property, filtered on
     * the markCircleDirection flag; overlap and placement checks are off so no marker is hidden.
     */
    private val circleDirectionLayer = SymbolLayer("layer-circle-direction$missionId", "source-id").withProperties(
            iconImage("{icon}"),
            iconAllowOverlap(true),
            iconIgnorePlacement(true),
            iconRotate(get("pointRotation")),
            iconSize(1.9F)
    ).withFilter(eq(literal("\$type"), literal("Point"))).withFilter(bool(get("markCircleDirection")))

    /**
     * Shows each label feature's "value" property as white 12-point text next to its icon,
     * filtered on the isTextLabel flag.
     */
    private val altitudeLayer = SymbolLayer("layer-dome-altitudes$missionId", "source-id").withProperties(
            textField("{value}"),
            textSize(12.0F),
            textColor(Color.WHITE),
            iconImage("{icon}"),
            iconAllowOverlap(true),
            iconIgnorePlacement(true)
    ).withFilter(eq(literal("\$type"), literal("Point"))).withFilter(bool(get("isTextLabel")))

    init {
        // Runs after pathHelper is built, because init blocks and property initializers run in
        // declaration order. The first path therefore takes its altitudes from settings;
        // updatePath clears this after a result and deleteStructure sets it again.
        pathHelper.forceAltitudesFromSettings = true
    }

    override fun initializeLayers(style: Style) {
        super.initializeLayers(style)
        style.addLayer(circleDirectionLayer)
        style.addLayer(altitudeLayer)
    }

    override fun detachLayers(style: Style) {
        // Removes the layers in reverse order of initializeLayers, then lets the base class detach
        // its own layers.
        style.removeLayer(altitudeLayer)
        style.removeLayer(circleDirectionLayer)
        super.detachLayers(style)
    }


    override fun getEstimatedWaypointCount(): Int {
        // Assumes three rings of photos. For example, 7 degrees gives ceil(51.43) = 52 points per
        // ring, so 156 in total.
        return ceil(360.0 / missionSettingsParameters.angleBetweenImages).toInt() * 3
    }

    override fun createWaypointMissionBuilder(): WaypointMission.Builder? {

        // pathResult stays null until updatePath has produced a result, so no mission can be built
        // before a structure exists.
        if (pathResult == null) {
            return null
        }

        val waypointBuilder = WaypointMission.Builder()

        // lastPhotoLocation lets a mission resume; when it is null the full waypoint list is used.
        for (waypoint in getStopAndGoFlightWaypoints(missionSettingsParameters.lastPhotoLocation)) {
            waypointBuilder.addWaypoint(waypoint)
        }

        // The point of interest is the structure center, so TOWARD_POINT_OF_INTEREST keeps the
        // camera facing the dome. The !! throws if the center is null while pathResult is still
        // set.
        waypointBuilder
                .finishedAction(WaypointMissionFinishedAction.GO_HOME)
                .headingMode(WaypointMissionHeadingMode.TOWARD_POINT_OF_INTEREST)
                .autoFlightSpeed(missionSettingsParameters.missionSpeed.toFloat())
                .maxFlightSpeed(missionSettingsParameters.missionSpeed.toFloat())
                .flightPathMode(WaypointMissionFlightPathMode.NORMAL).setPointOfInterest(
                        LocationCoordinate2D(
                                structureCenter!!.latitude,
                                structureCenter!!.longitude
                        )
                )

        return waypointBuilder
    }

    override fun getStopAndGoFlightWaypoints(startLocation: LatLng?): List<Waypoint> {

        val waypoints = mutableListOf<Waypoint>()
        // Takes the odd-indexed structure points 1, 3, 5 and 7, the same ones getStructureVertices
        // picks, so at least eight structure points are needed or this throws
        // IndexOutOfBoundsException.
        val middlePoints = listOf(
                VertexPoint(structurePoints[1].latitude, structurePoints[1].longitude),
                VertexPoint(structurePoints[3].latitude, structurePoints[3].longitude),
                VertexPoint(structurePoints[5].latitude, structurePoints[5].longitude),
                VertexPoint(structurePoints[7].latitude, structurePoints[7].longitude)
        )

        structureCenter?.let {
            // With no start location every waypoint is kept. Otherwise waypoints are dropped until
            // one matches startLocation exactly, as a LatLng equality of doubles. That matching
            // waypoint is dropped too, and only the ones after it are kept; if none matches, the
            // list is empty.
            var passedLocation = startLocation == null
            pathPhotoHelper.calculateDomeWaypoints(
                    missionSettingsParameters,
                    middlePoints,
                    it
            ).map { waypoint ->
                if (passedLocation) {
                    // map is used only for its side effects and its result is discarded. Each kept
                    // waypoint flies at maxSpeed and takes a photo, while the builder sets
                    // missionSpeed for the whole mission.
                    waypoint.speed = missionSettingsParameters.maxSpeed.toFloat()
                    waypoint.addAction(WaypointAction(WaypointActionType.START_TAKE_PHOTO, 0))
                    waypoints.add(waypoint)
                } else {
                    startLocation?.let { loc ->
                        if (loc == LatLng(waypoint.coordinate.latitude, waypoint.coordinate.longitude)) {
                            passedLocation = true

                        }
                    }
                }
            }
        }



        return waypoints
    }


    /**
     * Keeps every second point, starting at index 1. For eight points that is indices 1, 3, 5 and
     * 7. The cast throws ClassCastException if a point at an odd index is not a VertexPoint.
     */
    override fun getStructureVertices(structurePoints: List<StructurePoint>): List<VertexPoint> {
        val selectedPoints = mutableListOf<VertexPoint>()

        var index: Int = 0
        for (point in structurePoints) {
            if (index++ % 2 == 1) {
                selectedPoints.add(point as VertexPoint)
            }
        }

        return selectedPoints
    }

    override fun deleteStructure() {
        super.deleteStructure()
        featureCollector.removeFeatures("$FEATURE_ALTITUDE_LABEL_PREFIX${"A"}_$missionId")
        featureCollector.removeFeatures("$FEATURE_ALTITUDE_LABEL_PREFIX${"B"}_$missionId")
        featureCollector.removeFeatures("$FEATURE_ALTITUDE_LABEL_PREFIX${"C"}_$missionId")

        // After a delete, the next path takes its altitudes from settings again instead of keeping
        // the previous ones.
        pathHelper.forceAltitudesFromSettings = true
    }

    private fun addAltitudeLabelsFeatures(altitudeA: TextMapPoint, altitudeB: TextMapPoint, altitudeC: TextMapPoint) {
        featureCollector.addFeature(
                "$FEATURE_ALTITUDE_LABEL_PREFIX${"A"}_$missionId",
                altitudeA.asFeature())
        featureCollector.addFeature(
                "$FEATURE_ALTITUDE_LABEL_PREFIX${"B"}_$missionId",
                altitudeB.asFeature())
        featureCollector.addFeature(
                "$FEATURE_ALTITUDE_LABEL_PREFIX${"C"}_$missionId",
                altitudeC.asFeature())
    }

    override fun updatePath(vertices: List<VertexPoint>, structureCenter: StructureCenterPoint, missionSettingsParameters: MissionSettingsParameters) {
        // pathResult is overwritten even when the helper returns null; the block below is then
        // skipped and the features already on the map stay as they were.
        pathResult = pathHelper.calculatePath(vertices, structureCenter, missionSettingsParameters)

        pathResult?.let { result ->

            result.verticesOverride?.let {
                // When the helper supplies vertices, they replace all structure points and the
                // structure shape is rebuilt from them.
                structurePoints.clear()
                structurePoints.addAll(it)
                structure = createStructure(it)
            }


            currentLabelA = pathResult?.altitudeA?.asLatLng()
            currentLabelB = pathResult?.altitudeB?.asLatLng()
            currentLabelC = pathResult?.altitudeC?.asLatLng()

            val featureList = mutableListOf<Feature>()
            pathHelper.featureFromPath(result.path, structureCenter, conversionHelper)?.let {
                featureList.add(it)
            }
            // firstPath, secondPath and the three altitudes are asserted non-null, so a result
            // without them throws a NullPointerException here.
            pathHelper.featureFromPath(result.firstPath!!, structureCenter, conversionHelper)?.let {
                featureList.add(it)
            }
            pathHelper.featureFromPath(result.secondPath!!, structureCenter, conversionHelper)?.let {
                featureList.add(it)
            }

            featureList.add(result.missionStart.asFeature())
            featureList.add(result.missionEnd.asFeature())

            result.extraPoints.forEach {
                featureList.add(it.asFeature())
            }
            // Every path feature is stored under one key, so each call replaces the whole set as a
            // group.
            featureCollector.addFeatures("path-features-$missionId", featureList)
            addAltitudeLabelsFeatures(result.altitudeA!!, result.altitudeB!!, result.altitudeC!!)

            pathHelper.forceAltitudesFromSettings = false
        }
    }


    override fun handleSettingsEvent(event: MissionSettingsEvent) {
        // An angle change recomputes the full path from the odd-indexed vertices; nothing happens
        // while there is no center.
        if (event is DomeAngleSettingsChangedEvent) {
            structureCenter?.let {
                updatePath(getStructureVertices(structurePoints), it, missionSettingsParameters)
                redraw()
            }
        } else if (event is DomeAltitudeSettingsChangedEvent) {
            structureCenter?.let {
                // This return leaves handleSettingsEvent itself, because let is inline; labels
                // cannot be refreshed before updatePath has stored their positions.
                if (currentLabelA == null || currentLabelB == null || currentLabelC == null) {
                    return
                }

                val altitudeLabels = pathHelper.getAltitudeLabels(
                        missionSettingsParameters,
                        currentLabelA!!,
                        currentLabelB!!,
                        currentLabelC!!
                )

                // The list is read as A, B, C by index 0, 1, 2; only the labels change and the
                // path stays as it is.
                addAltitudeLabelsFeatures(altitudeLabels[0], altitudeLabels[1], altitudeLabels[2])
                redraw()
            }
        }
    }

    override fun handleMapClick(clickPosition: LatLng) {

        // Only the first click in manual mode, while no structure exists, places the dome center;
        // every other click goes to the base class handler.
        if (!(structurePoints.isEmpty() && missionSettingsParameters.manualDome)) {
            onMapClick(clickPosition)
            return
        }

        structureCenter = StructureCenterPoint(clickPosition.latitude, clickPosition.longitude)

        // The override flag is true only while this path is computed and drawn, and it is reset
        // afterwards.
        missionSettingsParameters.shouldTriggerAltitudeOverride = true
        updatePath(listOf(), structureCenter!!, missionSettingsParameters)

        if (structure != null) {
            // The event is sent only when the path produced more than one structure point.
            if (structurePoints.size > 1) {
                missionEditorBus.publish(
                        MissionStructureCreatedEvent(isRotationEnabled, missionSettingsParameters.structureRotationAngle)
                )
            }
        }

        redraw()
        missionSettingsParameters.shouldTriggerAltitudeOverride = false
    }

    /**
     * Sends the structure, the center (only in manual mode) and all points under one key, then
     * redraws the collector even when there is no structure.
     */
    override fun redraw() {

        structure?.let {
            val features = mutableListOf<Feature>()
            features.add(it)

            if (missionSettingsParameters.manualDome) {
                features.add(structureCenter!!.asFeature())
            }

            structurePoints.forEach { point ->
                features.add(point.asFeature())
            }

            featureCollector.addFeatures("mission-editor-features-$missionId", features)
        }

        featureCollector.redraw()
    }

    override fun isPointRemovalEnabled(vertices: List<VertexPoint>): Boolean {
        // Dome vertices cannot be removed one by one.
        return false
    }

    fun handleDroneBasicInfoEvent(event: DroneInfoResultEvent) {
        // Only shows the prompt when disconnected; hiding it happens in handleDroneStateUpdate.
        if (!event.isConnected) {
            missionEditorBus.publish(ShowPersistentMessageEvent("Connect to drone"))
        }
    }

    fun handleDroneDisconnected() {
        deleteStructure()
        missionEditorBus.publish(ShowPersistentMessageEvent("Connect to drone"))
    }

    /**
     * Altitude of the last reading that triggered an altitude override; 0.0 after a reset.
     */
    private var previousFreeFlightAltitude: Double = 0.0

    fun handleDroneStateUpdate(djiFlightControllerState: DjiFlightControllerState) {

        // Below the minimum height the structure is deleted and the pilot is asked to climb. The
        // height is cut to a whole number before conversion, so 10.7 m is shown as 10 m, or as its
        // feet value.
        if (djiFlightControllerState.location.altitude < missionSettingsParameters.minDomeObjectHeight) {

            previousFreeFlightAltitude = 0.0
            deleteStructure()

            var unit = UnitConverter.METRIC_UNIT.M.symbol
            var height = missionSettingsParameters.minDomeObjectHeight.toInt()

            if (appSettings.unitType == UnitConverter.UNIT_TYPE.IMPERIAL) {
                unit = UnitConverter.IMPERIAL_UNIT.FT.symbol
                height = unitConverter.convertMetersToFeet(height.toDouble()).toInt()
            }

            missionEditorBus.publish(
                    ShowPersistentMessageEvent(
                            "Fly above the object (min height $height$unit." +
                                    " Mission path will generate automatically."
                    )
            )
            return
        }

        missionSettingsParameters.altitudeA = roundTo(djiFlightControllerState.location.altitude.toDouble(), 1)

        // Only changes larger than 0.5 trigger an override. For example, a previous value of 20.0
        // and a reading of 20.4 leave the flag false, while 20.6 sets it and stores 20.6. After a
        // reset to 0.0, any altitude above 0.5 triggers it.
        if (abs(missionSettingsParameters.altitudeA - previousFreeFlightAltitude) > 0.5) {
            missionSettingsParameters.shouldTriggerAltitudeOverride = true
            previousFreeFlightAltitude = missionSettingsParameters.altitudeA
        } else {
            missionSettingsParameters.shouldTriggerAltitudeOverride = false
        }

        missionEditorBus.publish(HidePersistentMessageEvent())
        val droneLocation = LatLng(djiFlightControllerState.location.latitude, djiFlightControllerState.location.longitude)

        // The first reading at a valid height builds the dome centered on the drone; later
        // readings only move the existing structure.
        if (structurePoints.isEmpty()) {

            structureCenter = StructureCenterPoint(droneLocation.latitude, droneLocation.longitude)

            updatePath(listOf(), structureCenter!!, missionSettingsParameters)

            if (structurePoints.size > 1) {
                missionEditorBus.publish(
                        MissionStructureCreatedEvent(isRotationEnabled, missionSettingsParameters.structureRotationAngle)
                )
            }

            redraw()
            return
        }

        // Moves the existing structure to follow the drone's position.
        relocateStructure(droneLocation)

    }
}
