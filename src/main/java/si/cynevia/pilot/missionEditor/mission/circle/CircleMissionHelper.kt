/*
 * Builds a circular photo mission around a structure center on top of the grid mission helper.
 * Vertices are taken from the odd-indexed structure points. CirclePathHelper turns them into a
 * path result, which is drawn as map features and is also required before a DJI waypoint mission
 * can be built. Every waypoint is a photo location, and the aircraft heads toward the center as
 * its point of interest. Path-angle and altitude changes recompute the path and redraw.
 * Image-angle and max-speed changes only republish statistics from the existing path.
 */
package si.cynevia.pilot.missionEditor.mission.circle

import com.mapbox.geojson.Feature
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.expressions.Expression.bool
import com.mapbox.mapboxsdk.style.expressions.Expression.eq
import com.mapbox.mapboxsdk.style.expressions.Expression.get
import com.mapbox.mapboxsdk.style.expressions.Expression.literal
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.SymbolLayer

import dji.common.mission.waypoint.Waypoint
import dji.common.mission.waypoint.WaypointAction
import dji.common.mission.waypoint.WaypointActionType
import dji.common.mission.waypoint.WaypointMission
import dji.common.mission.waypoint.WaypointMissionFinishedAction
import dji.common.mission.waypoint.WaypointMissionFlightPathMode
import dji.common.mission.waypoint.WaypointMissionHeadingMode
import dji.common.model.LocationCoordinate2D

import kotlin.math.ceil
import kotlin.math.roundToInt

import si.cynevia.pilot.bus.missionEditor.MissionEditorBus
import si.cynevia.pilot.bus.missionSettings.MissionSettingsBus
import si.cynevia.pilot.bus.missionSettings.events.MissionSettingsEvent
import si.cynevia.pilot.bus.missionSettings.events.SettingAltitudeChangedEvent
import si.cynevia.pilot.bus.missionSettings.events.SettingAngleBetweenImagesChangedEvent
import si.cynevia.pilot.bus.missionSettings.events.SettingMaxSpeedChangedEvent
import si.cynevia.pilot.bus.missionSettings.events.SettingPathAngleChangedEvent
import si.cynevia.pilot.bus.missionStatistics.MissionStatisticsBus
import si.cynevia.pilot.bus.missionStatistics.events.UpdateStatisticsEvent
import si.cynevia.pilot.missionEditor.FeatureCollector
import si.cynevia.pilot.missionEditor.MissionSettingsParameters
import si.cynevia.pilot.missionEditor.mission.grid.GridMissionHelper
import si.cynevia.pilot.missionEditor.model.MissionType
import si.cynevia.pilot.missionEditor.model.points.StructureCenterPoint
import si.cynevia.pilot.missionEditor.model.points.StructurePoint
import si.cynevia.pilot.missionEditor.model.points.VertexPoint
import si.cynevia.pilot.missionEditor.path.circle.CirclePathHelper

/**
 * Passes everything except missionSettingsBus to the grid parent; that bus is used only by the
 * circle path helper.
 */
class CircleMissionHelper(
    missionId: String,
    featureCollector: FeatureCollector,
    missionSettingsParameters: MissionSettingsParameters,
    missionEditorBus: MissionEditorBus,
    missionStatisticsBus: MissionStatisticsBus,
    missionSettingsBus: MissionSettingsBus
) : GridMissionHelper(
        missionId,
        featureCollector,
        missionSettingsParameters,
        missionEditorBus,
        missionStatisticsBus
) {
    /**
     * Shares the inherited conversionHelper and mathHelper with the parent, so both compute with
     * the same helpers.
     */
    private val pathHelper = CirclePathHelper(
            conversionHelper,
            mathHelper,
            missionStatisticsBus,
            missionSettingsBus)

    /**
     * Each marker takes its image from the feature's "icon" property and is rotated by its
     * "pointRotation" property. Overlap and placement checks are disabled so that no direction
     * marker is hidden.
     */
    private val circleDirectionLayer =
            SymbolLayer("layer-circle-direction$missionId", "source-id").withProperties(
                PropertyFactory.iconImage("{icon}"),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.iconIgnorePlacement(true),
                PropertyFactory.iconRotate(get("pointRotation")),
                PropertyFactory.iconSize(1.9f)
            ).withFilter(eq(literal("\$type"), literal("Point")))
                .withFilter(bool(get("markCircleDirection")))

    /**
     * The parent adds its layers first, so the direction layer is added after them.
     */
    override fun initializeLayers(style: Style) {
        super.initializeLayers(style)
        style.addLayer(circleDirectionLayer)
    }

    /**
     * Removal runs in the reverse order of initializeLayers: the direction layer goes first, then
     * the parent's layers.
     */
    override fun detachLayers(style: Style) {
        style.removeLayer(circleDirectionLayer)
        super.detachLayers(style)
    }

    /**
     * One photo per angle step around a full turn, rounded up. For example, 30 degrees gives
     * 360/30 = 12 waypoints, and 25 degrees gives 14.4, which becomes 15.
     */
    override fun getEstimatedWaypointCount(): Int {
        return ceil(360.0f / missionSettingsParameters.angleBetweenImages).roundToInt()
    }

    override fun createWaypointMissionBuilder(): WaypointMission.Builder? {
        // pathResult is set only by updatePath, so no builder exists until a path has been
        // calculated.
        pathResult ?: return null
        val builder = WaypointMission.Builder()
        // If lastPhotoLocation is set, the mission contains only the photo locations after that
        // point.
        getStopAndGoFlightWaypoints(missionSettingsParameters.lastPhotoLocation).forEach {
            builder.addWaypoint(it)
        }

        // Auto and max flight speed both come from missionSpeed. The heading mode keeps the
        // aircraft facing the structure center, and the !! calls throw if no center is set.
        builder.finishedAction(WaypointMissionFinishedAction.GO_HOME)
                .headingMode(WaypointMissionHeadingMode.TOWARD_POINT_OF_INTEREST)
                .autoFlightSpeed(missionSettingsParameters.missionSpeed.toFloat())
                .maxFlightSpeed(missionSettingsParameters.missionSpeed.toFloat())
                .flightPathMode(WaypointMissionFlightPathMode.NORMAL)
                .setPointOfInterest(LocationCoordinate2D(structureCenter!!.latitude, structureCenter!!.longitude))

        return builder
    }

    override fun getStopAndGoFlightWaypoints(startLocation: LatLng?): List<Waypoint> {
        val waypoints = mutableListOf<Waypoint>()

        // Reads structure points 1, 3, 5 and 7, so at least eight structure points must exist.
        // With exactly eight, this is the same list that getStructureVertices returns.
        val vertices = listOf(
                VertexPoint(structurePoints[1].latitude, structurePoints[1].longitude),
                VertexPoint(structurePoints[3].latitude, structurePoints[3].longitude),
                VertexPoint(structurePoints[5].latitude, structurePoints[5].longitude),
                VertexPoint(structurePoints[7].latitude, structurePoints[7].longitude)
        )

        structureCenter?.let { structureCenter ->
            // Without a start location every photo location becomes a waypoint;
            // otherwise only the locations after the start location are used.
            var startReached = when (startLocation) {
                null -> true
                else -> false
            }

            // The photo locations depend on the settings, the four vertices and the center; the
            // order of the list is the order of the waypoints.
            val locations = pathPhotoHelper.calculateCirclePhotosLocations(
                missionSettingsParameters,
                vertices,
                structureCenter
            )

            locations.forEach { location ->
                if (startReached) {
                    // Each waypoint flies at the mission altitude and the max speed, and takes one
                    // photo on arrival.
                    waypoints.add(Waypoint(location.latitude, location.longitude, missionSettingsParameters.altitude.toFloat()).also {
                        it.speed = missionSettingsParameters.maxSpeed.toFloat()
                        it.addAction(WaypointAction(WaypointActionType.START_TAKE_PHOTO, 0))
                    })
                } else when (startLocation) {
                    null -> {}
                    location -> startReached = true
                }
            }
        }

        return waypoints
    }

    override fun getStructureVertices(structurePoints: List<StructurePoint>): List<VertexPoint> {
        val structureVertices = mutableListOf<VertexPoint>()

        // Vertices are the structure points at odd indices.
        structurePoints.forEachIndexed { index, structurePoint ->
            if (index % 2 == 1) {
                // The cast throws if an odd-indexed point is not a VertexPoint. With eight points,
                // indices 1, 3, 5 and 7 are kept.
                structureVertices.add(structurePoint as VertexPoint)
            }
        }

        return structureVertices
    }

    override fun updatePath(vertices: List<VertexPoint>, structureCenter: StructureCenterPoint, missionSettingsParameters: MissionSettingsParameters) {
        // If calculatePath returns null, pathResult is cleared and no features are added, which
        // also disables createWaypointMissionBuilder.
        pathResult = pathHelper.calculatePath(vertices, structureCenter, missionSettingsParameters)
        pathResult?.let { pathResult ->
            val features = mutableListOf<Feature>()

            // The path line is added only when featureFromPath produces one; the start, end and
            // extra points are added in every case.
            pathHelper.featureFromPath(pathResult.path, structureCenter, conversionHelper)?.let {
                features.add(it)
            }

            features.add(pathResult.missionStart.asFeature())
            features.add(pathResult.missionEnd.asFeature())

            pathResult.extraPoints.forEach {
                features.add(it.asFeature())
            }

            // Features are stored under a key that includes missionId, so each mission keeps its
            // own path features.
            featureCollector.addFeatures("path-features-${missionId}", features)
        }
    }

    override fun handleSettingsEvent(event: MissionSettingsEvent) {
        when (event) {
            is SettingPathAngleChangedEvent,
            is SettingAltitudeChangedEvent -> {
                // Nothing happens until a structure center exists; the path and drawing are
                // rebuilt from the current structure points.
                structureCenter?.let { structureCenter ->
                    updatePath(getStructureVertices(structurePoints), structureCenter, missionSettingsParameters)
                    redraw()
                }
            }
            is SettingAngleBetweenImagesChangedEvent, is SettingMaxSpeedChangedEvent -> {
                // These settings do not change the path geometry, so only the statistics are
                // published, and only when both a path and a center exist.
                pathResult?.let { pathResult ->
                    structureCenter?.let {
                        missionStatisticsBus.publish(
                                UpdateStatisticsEvent(
                                        missionSettingsParameters,
                                        MissionType.CIRCLE,
                                        getStructureVertices(structurePoints),
                                        it,
                                        pathResult
                                )
                        )
                    }
                }
            }
        }
    }

    /**
     * Always returns false, so a circle mission never allows removing points, whatever vertices
     * are given.
     */
    override fun isPointRemovalEnabled(vertices: List<VertexPoint>): Boolean {
        return false
    }
}
