/*
 * Declares the MVP contract for the free-flight screen, which pairs a presenter with a view. The
 * view forwards map lifecycle, recording and value-selection events to the presenter. The
 * presenter pushes drone connection, position, subscription, info-message and camera-setting
 * updates back to the view. The two enums are the shared vocabulary passed between them.
 */
package si.cynevia.pilot.activities.navigation.screens.freeFlight

import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style

import dji.common.camera.SettingsDefinitions
import dji.common.flightcontroller.LocationCoordinate3D

import java.lang.ref.WeakReference

import si.cynevia.pilot.billing.BillingActivity
import si.cynevia.pilot.droneStatusBar.DroneStatusBar
import si.cynevia.pilot.missionSettings.CameraSettingsFragment
import si.cynevia.pilot.missionSettings.MissionSettingsContainer
import si.cynevia.pilot.mvp.BasePresenter
import si.cynevia.pilot.mvp.BaseView

interface FreeFlightContract {

    interface Presenter : BasePresenter<View> {
        fun startMissionSettingsConsumer(cameraSettingsView: CameraSettingsFragment)
        fun startRecording(initialValue: Double)
        fun stopRecording()
        /**
         * The map handles arrive as WeakReference, so a presenter holding them does not keep the
         * MapView or MapboxMap alive; onMapboxDestroyed is the matching teardown call.
         */
        fun onMapboxReady(weakMapView: WeakReference<MapView>, weakMapboxMap: WeakReference<MapboxMap>)
        fun onMapboxDestroyed()
        /**
         * Both calls take the current Style, so layers are removed from and restored to that
         * specific style object.
         */
        fun detachLayers(style: Style)
        fun reAttachLayers(style: Style)
        /**
         * The chosen dimension comes with its own starting value, like startRecording.
         */
        fun setActiveDimensionType(dimension: DimensionType, initialValue: Double)
        fun updateSelectedValue(value: Double)
    }

    interface View : BaseView {
        fun setDroneCameraVisibility(isVisible: Boolean)
        fun setDroneConnectionStatus(isConnected: Boolean)
        fun setDronePosition(droneLocation: LocationCoordinate3D)
        /**
         * Counterpart to setDronePosition for when no location should be shown.
         */
        fun removeDronePosition()
        fun activateSubscription(type: BillingActivity.Companion.SubscriptionType)
        fun setInfoMessageStatus(type: InfoMessageStatus)
        /**
         * These getters let the presenter reach view-owned components directly.
         */
        fun getSettingsContainer(): MissionSettingsContainer
        fun getDroneStatusBar(): DroneStatusBar

        /**
         * A camera setting with no known value is passed as a default (AUTO, F_5) by the presenter.
         */
        fun setCameraAperture(aperture: SettingsDefinitions.Aperture)
        fun setCameraCapacity(availableCapacity: Long)
        fun setCameraIso(iso: SettingsDefinitions.ISO)
        fun setCameraShutterSpeed(shutterSpeed: SettingsDefinitions.ShutterSpeed)
        fun setCameraWhiteBalance(whiteBalancePreset: SettingsDefinitions.WhiteBalancePreset)
        fun resetCameraViewInfo()
    }

    /**
     * Each value is one state passed to setInfoMessageStatus.
     */
    enum class InfoMessageStatus {
        GONE,
        CONNECT_DRONE,
        POSITION_INFO,
        TIME_INFO
    }

    /**
     * Selected through setActiveDimensionType.
     */
    enum class DimensionType {
        TYPE_POSITION,
        TYPE_TIME
    }
}
