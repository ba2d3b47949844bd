/*
 * Builds a mission that circles a structure center from polygon vertices: it extends the polygon
 * helper with two map layers, rebuilds the path when the camera angle changes, and turns the
 * computed olympic waypoints into a DJI waypoint mission. updatePath stores pathResult and
 * publishes its features to the feature collector under a key tied to the mission id. The
 * mission-building methods return nothing until pathResult is set, and they then require
 * structureCenter to be non-null.
 */
package si.cynevia.pilot.missionEditor.mission.olympic

import android.graphics.Color
import com.mapbox.geojson.Feature
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.expressions.Expression.bool
import com.mapbox.mapboxsdk.style.expressions.Expression.eq
import com.mapbox.mapboxsdk.style.expressions.Expression.geometryType
import com.mapbox.mapboxsdk.style.expressions.Expression.get
import com.mapbox.mapboxsdk.style.expressions.Expression.literal
import com.mapbox.mapboxsdk.style.layers.FillLayer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.fillColor
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.fillOpacity
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAllowOverlap
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconIgnorePlacement
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconImage
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconRotate
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconSize
import com.mapbox.mapboxsdk.style.layers.SymbolLayer

import dji.common.mission.waypoint.Waypoint
import dji.common.mission.waypoint.WaypointAction
import dji.common.mission.waypoint.WaypointActionType
import dji.common.mission.waypoint.WaypointMission
import dji.common.mission.waypoint.WaypointMissionFinishedAction
import dji.common.mission.waypoint.WaypointMissionFlightPathMode
import dji.common.mission.waypoint.WaypointMissionHeadingMode
import dji.common.model.LocationCoordinate2D

import si.cynevia.pilot.bus.missionEditor.MissionEditorBus
import si.cynevia.pilot.bus.missionSettings.MissionSettingsBus
import si.cynevia.pilot.bus.missionSettings.events.MissionSettingsEvent
import si.cynevia.pilot.bus.missionSettings.events.camera.SettingCameraAngleChangedEvent
import si.cynevia.pilot.bus.missionStatistics.MissionStatisticsBus
import si.cynevia.pilot.missionEditor.FeatureCollector
import si.cynevia.pilot.missionEditor.MissionSettingsParameters
import si.cynevia.pilot.missionEditor.mission.polygon.PolygonMissionHelper
import si.cynevia.pilot.missionEditor.model.points.StructureCenterPoint
import si.cynevia.pilot.missionEditor.model.points.VertexPoint
import si.cynevia.pilot.missionEditor.path.olympic.OlympicPathHelper

class OlympicMissionHelper(missionId: String,
                           featureCollector: FeatureCollector,
                           missionSettingsParameters: MissionSettingsParameters,
                           missionEditorBus: MissionEditorBus,
                           missionStatisticsBus: MissionStatisticsBus,
                           missionSettingsBus: MissionSettingsBus
) :
        PolygonMissionHelper(missionId, featureCollector, missionSettingsParameters, missionEditorBus, missionStatisticsBus) {

    private val pathHelper: OlympicPathHelper
    /**
     * Shades path polygons in black at 11% opacity, reading from the source with id "source-id";
     * the layer id carries the mission id so several missions can coexist in one style.
     */
    private val pathCircleLayer =  FillLayer("layer-olympic-path-circles$missionId", "source-id")
        .withProperties(fillColor(Color.BLACK), fillOpacity(0.11f))
        .withFilter(eq(geometryType(), literal("Polygon")))
        .withFilter(eq(literal("\$type"), literal("Polygon")))
        .withFilter(Expression.bool(get("isPath")))

    /**
     * Each point's icon name comes from its own "icon" property and its rotation from
     * "pointRotation"; overlap and ignored placement keep every direction marker visible even when
     * markers crowd together.
     */
    private val circleDirectionLayer = SymbolLayer("layer-circle-direction$missionId", "source-id")
        .withProperties(
            iconImage("{icon}"),
            iconAllowOverlap(true),
            iconIgnorePlacement(true),
            iconRotate(get("pointRotation")),
            iconSize(1.9f)
        )
        .withFilter(eq(literal("\$type"), literal("Point")))
        .withFilter(bool(get("markCircleDirection")))

    /**
     * Runs after the superclass constructor, so the inherited conversionHelper and mathHelper
     * already exist; it also forces the shared camera angle to 60, overwriting any earlier value.
     */
    init {
        pathHelper = OlympicPathHelper(conversionHelper, mathHelper, missionStatisticsBus, missionSettingsBus)
        missionSettingsParameters.cameraAngle = 60
    }

    /**
     * Mapbox stacks layers in the order they are added, so the circles sit below the base layers
     * and the direction icons sit above them.
     */
    override fun initializeLayers(style: Style) {
        style.addLayer(pathCircleLayer)
        super.initializeLayers(style)
        style.addLayer(circleDirectionLayer)
    }

    override fun detachLayers(style: Style) {
        style.removeLayer(pathCircleLayer)
        style.removeLayer(circleDirectionLayer)
        super.detachLayers(style)
    }

    /**
     * The base class handles every event first; a camera angle change redraws the path only once a
     * structure center exists, and otherwise does nothing.
     */
    override fun handleSettingsEvent(event: MissionSettingsEvent) {
        super.handleSettingsEvent(event)

        when (event) {
            is SettingCameraAngleChangedEvent -> {
                structureCenter?.let {
                    updatePath(getStructureVertices(structurePoints), it, missionSettingsParameters)
                    redraw()
                }
            }
        }
    }

    override fun updatePath(vertices: List<VertexPoint>, structureCenter: StructureCenterPoint,
                            missionSettingsParameters: MissionSettingsParameters) {
        // pathResult is replaced even when the helper returns null, which makes the waypoint
        // methods return empty or null results; features already in the collector are then left as
        // they were.
        pathResult = pathHelper.calculatePath(vertices, structureCenter, missionSettingsParameters)

        pathResult?.let { olympicPathResult ->
            val features = ArrayList<Feature>()

            olympicPathResult.pathList?.let { pathList ->
                for (path in pathList) {
                    // Paths that yield no feature are skipped through continue instead of ending
                    // the loop.
                    features.add(pathHelper.featureFromPath(path, structureCenter, conversionHelper) ?: continue)
                }
                // Start, end and extra points are added only when pathList is non-null, in the
                // same batch as the path shapes.
                features.add(olympicPathResult.missionStart.asFeature())
                features.add(olympicPathResult.missionEnd.asFeature())
                for (centerPoint in olympicPathResult.extraPoints) {
                    features.add(centerPoint.asFeature())
                }

                featureCollector.addFeatures("path-features-$missionId", features)
            }
        }
    }

    override fun getEstimatedWaypointCount(): Int {
        // Recomputes the full waypoint list just to count it and throws if structureCenter is
        // null.
        return this.pathPhotoHelper.calculateOlympicWaypoints(getStructureVertices(structurePoints), structureCenter!!, missionSettingsParameters).count()
    }

    override fun createWaypointMissionBuilder(): WaypointMission.Builder? {
        // Returns null until updatePath has produced a result.
        if (pathResult == null) return null;

        val builder = WaypointMission.Builder()
        for (waypoint in this.getStopAndGoFlightWaypoints(missionSettingsParameters.lastPhotoLocation)) {
            builder.addWaypoint(waypoint)
        }

        // The drone faces each waypoint's own heading, both auto and max speed use missionSpeed,
        // and the point of interest is fixed at the structure center.
        builder.finishedAction(WaypointMissionFinishedAction.GO_HOME)
            .headingMode(WaypointMissionHeadingMode.USING_WAYPOINT_HEADING)
            .autoFlightSpeed(missionSettingsParameters.missionSpeed.toFloat())
            .maxFlightSpeed(missionSettingsParameters.missionSpeed.toFloat())
            .flightPathMode(WaypointMissionFlightPathMode.NORMAL)
            .setPointOfInterest(LocationCoordinate2D(structureCenter!!.latitude, structureCenter!!.longitude))

        return builder
    }

    override fun getStopAndGoFlightWaypoints(startLocation: LatLng?): List<Waypoint> {
        val wayPointList = ArrayList<Waypoint>()
        // No path yet gives an empty list, not null.
        if (pathResult == null) return wayPointList

        val mapWaypoints = pathPhotoHelper.calculateOlympicWaypoints(getStructureVertices(structurePoints), structureCenter!!, missionSettingsParameters)
        val latLngList = mapWaypoints.map { LatLng(it.coordinate.latitude, it.coordinate.longitude) }.toList()
        val waypointCount = latLngList.count()
        // Resumes from the index getLastIndex derives from startLocation instead of always
        // starting at the first waypoint.
        for (index in getLastIndex(latLngList, startLocation) until waypointCount) {
            val waypoint = mapWaypoints[index]

            // The per-waypoint speed uses maxSpeed, while the builder's mission speed uses
            // missionSpeed.
            waypoint.speed = missionSettingsParameters.maxSpeed.toFloat()
            // Each stop triggers a photo with action parameter 0.
            waypoint.addAction(WaypointAction(WaypointActionType.START_TAKE_PHOTO, 0))
            wayPointList.add(waypoint)

            // Stop once more than 80 waypoints have been collected
            if (wayPointList.count() > 80) {
                // The check follows the add, so at most 81 waypoints are returned: with 100
                // waypoints starting at index 0, the 81st addition makes the count 81, which
                // exceeds 80 and ends the loop.
                break
            }
        }

        return wayPointList
    }
}
