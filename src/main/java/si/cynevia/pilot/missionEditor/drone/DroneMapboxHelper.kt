/*
 * Keeps the drone's live position, its home point and the places where photos were taken, and
 * shows them on a Mapbox map through one symbol layer. Flight controller state and photo events
 * update the stored points. Each public update then rebuilds the whole feature list, hands it to
 * the shared FeatureCollector under one key, and asks it to redraw. The layer is added when the
 * map is ready and removed or re-added when the style changes, while the stored points survive
 * those calls.
 */
package si.cynevia.pilot.missionEditor.drone

import android.util.Log

import com.mapbox.geojson.Feature
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.SymbolLayer

import dji.common.flightcontroller.LocationCoordinate3D

import si.cynevia.pilot.MapboxObserver
import si.cynevia.pilot.dji.isValid
import si.cynevia.pilot.dji.module.DjiFlightControllerState
import si.cynevia.pilot.missionEditor.FeatureCollector
import si.cynevia.pilot.missionEditor.model.points.DroneCameraCapturePoint
import si.cynevia.pilot.missionEditor.model.points.DroneHomePoint
import si.cynevia.pilot.missionEditor.model.points.DronePositionPoint

class DroneMapboxHelper(private val featureCollector: FeatureCollector) : MapboxObserver {
    private var dronePoint: DronePositionPoint? = null
    private var droneHomePoint: DroneHomePoint? = null

    private val droneCapturePoints = mutableListOf<DroneCameraCapturePoint>()

    /**
     * Overlap and placement checks are off so the drone icons are drawn even when they collide
     * with other symbols, and each icon's image and rotation come from the feature's own
     * properties.
     */
    private val droneLayer =
        SymbolLayer("layer-drone", "source-id")
            .withProperties(
                PropertyFactory.iconImage("{icon}"),
                PropertyFactory.iconRotate(Expression.get("icon-rotate")),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.iconIgnorePlacement(true)
            )
            .withFilter(Expression.eq(Expression.literal("\$type"), Expression.literal("Point")))
            .withFilter(Expression.bool(Expression.get("isDroneLayerPoint")))

    override fun onMapboxReady(mapView: MapView, mapboxMap: MapboxMap) {
        // If the map has no style yet, nothing is added here and the layer only appears once
        // reAttachLayers runs.
        mapboxMap.style?.addLayer(droneLayer)
    }

    /**
     * Capture points are kept, and no redraw is requested because the map is going away.
     */
    override fun onMapboxDestroy() {
        dronePoint = null
        droneHomePoint = null
    }

    override fun detachLayers(style: Style) {
        style.removeLayer(droneLayer)
    }

    override fun reAttachLayers(style: Style) {
        style.addLayer(droneLayer)
    }


    /**
     * The list is rebuilt from scratch in the order position, home, captures, so the collector
     * gets the full current set under "drone-features" each time.
     */
    private fun redraw() {
        val features = mutableListOf<Feature>()
        dronePoint?.let { features.add(it.asFeature()) }
        droneHomePoint?.let { features.add(it.asFeature()) }
        droneCapturePoints.forEach { features.add(it.asFeature()) }
        featureCollector.addFeatures("drone-features", features)
        featureCollector.redraw()
    }

    fun updateFromState(state: DjiFlightControllerState) {
        // An invalid fix gives null, which leaves the stored point untouched, so the marker stays
        // at its last valid spot.
        val dronePoint = if(state.location.isValid())
            LatLng(state.location.latitude, state.location.longitude, state.location.altitude)
        else
            null

        val droneHomePoint = if (state.homeLocation.isValid())
            LatLng(state.homeLocation.latitude, state.homeLocation.longitude)
        else
            null

        if (dronePoint != null) {
            // The first valid fix creates the point and later fixes move it in place.
            if (this.dronePoint == null) {
                this.dronePoint = DronePositionPoint(
                    lat = state.location.latitude,
                    lng = state.location.longitude
                )
            } else {
                this.dronePoint?.latitude = state.location.latitude
                this.dronePoint?.longitude = state.location.longitude
            }
            // Yaw is only applied when the location is valid.
            this.dronePoint?.rotation = state.yaw.toFloat()

        }

        if (droneHomePoint != null) {
            if (this.droneHomePoint == null) {
                this.droneHomePoint = DroneHomePoint(
                    lat = droneHomePoint.latitude,
                    lng = droneHomePoint.longitude
                )
            } else {
                this.droneHomePoint?.latitude = droneHomePoint.latitude
                this.droneHomePoint?.longitude = droneHomePoint.longitude
            }
        }

        redraw()
    }

    fun addCapturedPhoto(photoLocation: LocationCoordinate3D) {
        Log.d("DJI", "Adding captured photo")

        // Every call appends a point, so repeated locations give repeated markers.
        droneCapturePoints.add(
            DroneCameraCapturePoint(
                lat = photoLocation.latitude,
                lng = photoLocation.longitude,
            )
        )
        redraw()
    }

    fun clearCapturedPhotos() {
        droneCapturePoints.clear()
        redraw()
    }

    /**
     * Captured photo points stay on the map.
     */
    fun removeDroneAndHomePoint() {
        dronePoint = null
        droneHomePoint = null
        redraw()
    }
}
