/*
 * Declares the two halves of the mission editor's view-presenter pair. View exposes the screen's
 * subviews and the setters the presenter drives. Presenter takes input from the screen and the
 * map. Presenter extends BasePresenter typed on View, so a presenter works against this View. The
 * map hooks on Presenter are marked deprecated, so each Kotlin call to them draws a compiler
 * warning. Mission storage goes through the presenter, with a MissionStorageHelper passed in on
 * each call rather than held by the contract.
 */
package si.cynevia.pilot.activities.navigation.screens.missionEditor

import android.view.MotionEvent

import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style

import dji.common.flightcontroller.LocationCoordinate3D

import java.lang.ref.WeakReference

import si.cynevia.pilot.billing.BillingActivity
import si.cynevia.pilot.dialog.DomeMissionSubType
import si.cynevia.pilot.droneStatusBar.DroneStatusBar
import si.cynevia.pilot.missionEditor.MissionSettingsParameters
import si.cynevia.pilot.missionEditor.distance.DistanceView
import si.cynevia.pilot.missionEditor.model.MissionType
import si.cynevia.pilot.missionEditor.statistics.StatisticsView
import si.cynevia.pilot.missionSettings.CameraSettingsFragment
import si.cynevia.pilot.missionSettings.MissionSettingsContainer
import si.cynevia.pilot.mvp.BasePresenter
import si.cynevia.pilot.mvp.BaseView
import si.cynevia.pilot.persistence.entities.ProjectEntity
import si.cynevia.pilot.preflightCheck.PreflightView
import si.cynevia.pilot.storage.MissionStorageHelper
import si.cynevia.pilot.structureRotation.StructureRotationView

interface MissionEditorContract {

    /**
     * Implemented by the screen; most members are single setters that show, hide or enable one
     * part of the UI from a Boolean.
     */
    interface View : BaseView {
        val distanceView: DistanceView
        val statisticsView: StatisticsView
        fun getRemoveViewHeight(): Int
        val structureRotationView: StructureRotationView
        val droneStatusBar: DroneStatusBar
        val missionSettingsContainer: MissionSettingsContainer

        fun playShutterSound()
        fun showReturningForBigMission(canceled: Boolean)
        fun showReturningHomeLowBattery(visible: Boolean)
        fun closeWindow()
        fun activateSubscription(subscriptionType: BillingActivity.Companion.SubscriptionType)
        fun dismissBigMissionMessage()
        fun setEditModeEnabled(enabled: Boolean)
        fun setSettingsViewEnabled(enabled: Boolean)
        fun setRemoveViewVisibility(isVisible: Boolean)
        fun setKeepScreenOn(enabled: Boolean)

        fun setDomeDialogResult(subtype: DomeMissionSubType)
        fun setDroneCameraVisibility(isVisible: Boolean)
        fun setRemoveViewHighlighted(shouldHighlight: Boolean)
        /**
         * completeProjectSave and failProjectSave are the two outcomes a save can report back to
         * the view; only success carries the stored project's id.
         */
        fun completeProjectSave(projectId: Long)
        fun failProjectSave()
        fun setEditModeVisibility(isVisible: Boolean)
        fun setFollowDroneOnMap(enabled: Boolean)
        fun setCompassErrorVisibility(visible: Boolean)
        fun setStatisticsViewVisibility(isVisible: Boolean)
        fun setRotationViewVisibility(isVisible: Boolean)
        fun setDistanceViewVisibility(isVisible: Boolean)
        fun setHomeHeight(height: Int)
        /**
         * setDronePosition takes a 3D coordinate that includes altitude, and removeDronePosition
         * takes nothing and clears it again.
         */
        fun setDronePosition(position: LocationCoordinate3D)
        fun removeDronePosition()
        fun setLostSignalVisibility(visible: Boolean)
        fun setAddStructureImageVisibility(isVisible: Boolean)
        fun showPersistentMessage(message: String)
        fun hidePersistentMessage()
        fun setPreflightBtnVisibility(isVisible: Boolean)
        fun setBtnCancelMissionVisibility(isVisible: Boolean)
        fun setLocationStructureVisibility(isVisible: Boolean)
    }

    interface Presenter : BasePresenter<View> {

        fun onTouch(event: MotionEvent, mapViewOffset: IntArray)
        /**
         * The map view and map are passed as WeakReference, so the presenter does not keep them
         * reachable; any get() on them may return null once they are collected.
         */
        @Deprecated("Here because of a bug in mapbox annotations")
        fun onMapboxReady(weakMapView: WeakReference<MapView>, weakMapboxMap: WeakReference<MapboxMap>)
        @Deprecated("To be consistent with onMapboxReady")
        fun onMapboxDestroyed()
        @Deprecated("To be consistent with onMapboxClick")
        fun onMapboxClick(clickPosition: LatLng)
        @Deprecated("To be consistent with onMapboxReady")
        fun reAttachLayers(style: Style)
        @Deprecated("To be consistent with onMapboxReady")
        fun detachLayers(style: Style)
        /**
         * The coordinates arrive as one String, which the presenter has to parse.
         */
        fun loadKmlCoordinates(missionStorageHelper: MissionStorageHelper, coordinatesString: String)
        /**
         * Takes the project entity first, while updateMission takes the storage helper first, so
         * the argument order differs between the two.
         */
        fun storeNewMission(projectEntityPlaceHolder: ProjectEntity, missionStorageHelper: MissionStorageHelper, missionType: MissionType, missionSettingsParameters: MissionSettingsParameters)
        fun updateMission(missionStorageHelper: MissionStorageHelper, projectEntity: ProjectEntity, missionSettingsParameters: MissionSettingsParameters)
        fun startMissionSettingsConsumer(cameraSettingsView: CameraSettingsFragment)
        fun startPreflightListener(preflightView: PreflightView)
        fun stopPreflightListener()
        fun checkForCompassErrors()
        /**
         * Nullable, so callers must handle the case where no bounds are available.
         */
        val structureBounds: LatLngBounds?
        fun relocateStructure(center: LatLng)
        fun returnToHome()
        fun pauseMission()
        fun resumeMission()
        /**
         * The project may be null here, unlike in updateMission.
         */
        fun restoreMission(missionStorageHelper: MissionStorageHelper, projectEntity: ProjectEntity?)
        fun clearCapturedPhotos()
        /**
         * Both counts are read-only Int properties rather than methods.
         */
        val remainingWaypointCount: Int
        val estimatedWaypointCount: Int
    }
}
