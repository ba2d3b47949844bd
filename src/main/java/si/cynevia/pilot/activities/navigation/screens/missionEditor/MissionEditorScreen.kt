/*
 * Hosts the map-based mission editor: a Mapbox map, the mission settings panel, the preflight
 * check, drone camera video and project saving, all wired to a MissionEditorPresenter built in
 * onCreate from the injected buses and settings. onCreate reads the launch arguments and restores
 * the shared MissionSettingsParameters. onViewCreated starts the map and attaches the button
 * handlers. onMapReady loads a style, hands the map to the presenter, and after delays sets up the
 * settings panel and restores a stored mission or loads passed-in coordinates. Camera moves and
 * that delayed setup are queued on mainHandler, which onDestroyView clears. Saving renders a
 * snapshot of the structure bounds and passes it to a save function; completeProjectSave and
 * failProjectSave finish or undo the save.
 */
package si.cynevia.pilot.activities.navigation.screens.missionEditor

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.location.Address
import android.location.Geocoder
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mapbox.android.gestures.StandardScaleGestureDetector
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.location.LocationComponent
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition
import com.mapbox.mapboxsdk.plugins.offline.model.OfflineDownloadOptions
import com.mapbox.mapboxsdk.plugins.offline.offline.OfflinePlugin
import com.mapbox.mapboxsdk.plugins.offline.utils.OfflineUtils
import com.mapbox.mapboxsdk.snapshotter.MapSnapshotter
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import dji.common.flightcontroller.LocationCoordinate3D
import dji.sdk.camera.VideoFeeder
import java.io.ByteArrayOutputStream
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import javax.inject.Inject
import si.cynevia.pilot.DjiConstants
import si.cynevia.pilot.PilotApplication
import si.cynevia.pilot.R
import si.cynevia.pilot.activities.navigation.NavigationActivity
import si.cynevia.pilot.api.models.UserResponse
import si.cynevia.pilot.billing.BillingActivity
import si.cynevia.pilot.bus.dji.DjiBus
import si.cynevia.pilot.bus.global.GlobalBus
import si.cynevia.pilot.bus.missionEditor.MissionEditorBus
import si.cynevia.pilot.bus.missionEditor.events.MissionEditDisabledEvent
import si.cynevia.pilot.bus.missionEditor.events.MissionEditEnabledEvent
import si.cynevia.pilot.bus.missionSettings.MissionSettingsBus
import si.cynevia.pilot.bus.missionStatistics.MissionStatisticsBus
import si.cynevia.pilot.dialog.DomeMissionChooserDialogFragment
import si.cynevia.pilot.dialog.DomeMissionSubType
import si.cynevia.pilot.dialog.PaymentSubscriptionDialog
import si.cynevia.pilot.droneCameraView.DroneCameraStatus
import si.cynevia.pilot.droneCameraView.DroneCameraView
import si.cynevia.pilot.droneStatusBar.DroneStatusBar
import si.cynevia.pilot.helperViews.HighlightedButton
import si.cynevia.pilot.helperViews.ToggleableButton
import si.cynevia.pilot.helpers.AppSettings
import si.cynevia.pilot.helpers.UnitConverter
import si.cynevia.pilot.missionEditor.FeatureCollector
import si.cynevia.pilot.missionEditor.MissionSettingsParameters
import si.cynevia.pilot.missionEditor.distance.DistanceView
import si.cynevia.pilot.missionEditor.model.MissionType
import si.cynevia.pilot.missionEditor.statistics.StatisticsView
import si.cynevia.pilot.missionSettings.MissionSettingsContainer
import si.cynevia.pilot.persistence.entities.ProjectEntity
import si.cynevia.pilot.preflightCheck.PreflightView
import si.cynevia.pilot.storage.MissionStorageHelper
import si.cynevia.pilot.structureRotation.StructureRotationView

/**
 * Acts as the presenter's view and as the map-ready callback passed to MapView.getMapAsync, so
 * onMapReady runs once the map view has its map.
 */
class MissionEditorScreen : Fragment(), MissionEditorContract.View, OnMapReadyCallback {

    /**
     * The injected fields are filled by the inject call in onCreate. Reading any of them before
     * that throws, because they are lateinit.
     */
    @Inject
    lateinit var featureCollector: FeatureCollector

    @Inject
    lateinit var appSettings: AppSettings

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    @Inject
    lateinit var djiBus: DjiBus

    @Inject
    lateinit var missionStatisticsBus: MissionStatisticsBus

    @Inject
    lateinit var missionEditorBus: MissionEditorBus

    @Inject
    lateinit var missionSettingsBus: MissionSettingsBus

    @Inject
    lateinit var globalBus: GlobalBus

    @Inject
    lateinit var missionStorageHelper: MissionStorageHelper

    /**
     * The single parameters object of this screen: it is restored from storage in onCreate, handed
     * to the presenter, read by the preflight button and the big-mission checks, and reset by the
     * Reset choice of the continue dialog.
     */
    val missionSettingsParameters: MissionSettingsParameters = MissionSettingsParameters()
    /**
     * Exists only between onStart and onStop, so playShutterSound does nothing outside that span.
     */
    private var shutterPlayer: MediaPlayer? = null
    internal lateinit var presenter: MissionEditorContract.Presenter
    /**
     * Set in onMapReady and cleared in onDestroyView. Every use goes through get(), so map calls
     * do nothing before the map is ready or after the view is gone.
     */
    internal var weakMapboxMap: WeakReference<MapboxMap>? = null
    private lateinit var mainHandler: Handler
    private var locationComponent: LocationComponent? = null
    /**
     * Must be set from the arguments in onCreate; the arguments must carry a valid MissionType
     * name, or valueOf throws.
     */
    internal lateinit var missionType: MissionType
    /**
     * Reused [x, y] buffer that receives the map view's position in the window on each touch.
     */
    private val mapViewOffset = IntArray(2)
    /**
     * Tracks whether the settings panel is slid in, so the settings button knows which way to move
     * it.
     */
    private var isMissionSettingsExpanded = false
    /**
     * When true, the preflight button opens the subscription dialog for users whose stored value
     * says they are not subscribed.
     */
    private var missionPremium: Boolean = false
    internal var project: ProjectEntity? = null
    internal var projectName: String? = null
    /**
     * When non-null, onMapReady builds the mission from these coordinates instead of restoring a
     * stored mission.
     */
    private var coordinatesString: String? = null
    /**
     * For DOME missions onStart keeps showing the chooser until this is true. It becomes true when
     * an existing project is opened or when setDomeDialogResult receives a choice.
     */
    private var domeTypeSelected: Boolean = false
    /**
     * While true, the follow timer moves the camera to the drone on each tick. onPause keeps the
     * flag so that onResume can restart the timer.
     */
    var cameraFollowDrone: Boolean = false
    /**
     * Holds the follow state while the structure fit animation runs, so it can be put back when
     * the animation finishes or is cancelled.
     */
    var tempCameraFollowDrone: Boolean = false
    private var droneFollowTimer: Timer? = null
    private var domeChooserDialog: DomeMissionChooserDialogFragment? = null
    private var subscriptionChooserDialog: PaymentSubscriptionDialog? = null
    private var domeMissionSubType: DomeMissionSubType? = null
    /**
     * Last drone position from setDronePosition; null after removeDronePosition.
     */
    private var droneLocation: LocationCoordinate3D? = null
    /**
     * Set by showBigMissionDialog and recomputed by showReturningForBigMission, which shows or
     * hides the big-mission message from it.
     */
    private var activeBigMission: Boolean = false
    /**
     * Becomes true once onMapReady's delayed settings setup has run. Until then onResume does not
     * restart the settings consumer and the add-structure image stays hidden.
     */
    private var cameraSettingsInitialized = false
    /**
     * Zoom used by the camera moves. It starts at 15.0 and takes the map's zoom at the end of each
     * pinch, so following the drone does not undo the user's zoom.
     */
    internal var zoomLevel = 15.0
    /**
     * Set by the Save choice of the exit dialogs. completeProjectSave then leaves the screen, and
     * failProjectSave clears the flag.
     */
    private var exitOnSave = false

    /**
     * Centres on the drone when its position is known, otherwise on the device's last known
     * location. If neither exists, nothing moves.
     */
    private val moveCameraToLocation: Runnable = Runnable {
        val cameraPosition = droneLocation?.let {
            CameraPosition.Builder().target(LatLng(it.latitude, it.longitude)).zoom(zoomLevel).build()
        } ?: locationComponent?.lastKnownLocation?.let {
            CameraPosition.Builder().target(LatLng(it.latitude, it.longitude)).zoom(zoomLevel).build()
        }
        cameraPosition?.let { position -> weakMapboxMap?.get()?.animateCamera(CameraUpdateFactory.newCameraPosition(position)) }
    }

    /**
     * Used by the follow timer. Unlike the runnable above it never falls back to the device
     * location, so ticks without a drone position are skipped.
     */
    private val moveCameraToDroneLocation: Runnable = Runnable {
        droneLocation?.let {
            val cameraPosition = CameraPosition.Builder().target(LatLng(it.latitude, it.longitude)).zoom(zoomLevel).build()
            weakMapboxMap?.get()?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
        }
    }

    /**
     * Fits the camera to the structure with padding of 80 px left, 110 top, 80 right and 80
     * bottom. It does nothing when no structure exists. Both onFinish and onCancel restore the
     * follow flag, so an interrupted animation does not leave following switched off. The follow
     * timer keeps running and tests the flag on each tick, so clearing the flag is enough to stop
     * its moves.
     */
    private val moveCameraToStructureLocation: Runnable = Runnable {
        val bounds = presenter.structureBounds
        bounds?.let {
            // Drone following is paused while the camera moves to the structure
            tempCameraFollowDrone = cameraFollowDrone
            cameraFollowDrone = false
            weakMapboxMap?.get()?.animateCamera(
                CameraUpdateFactory.newLatLngBounds(it, 80, 110, 80, 80),
                object : MapboxMap.CancelableCallback {
                    override fun onCancel() {
                        cameraFollowDrone = tempCameraFollowDrone
                    }

                    override fun onFinish() {
                        cameraFollowDrone = tempCameraFollowDrone
                    }
                }
            )
        }
    }

    /**
     * On every camera move, while the edit-mode button exists, works out again whether the
     * add-structure image should show for the area now in view.
     */
    private val mapCameraMoveListener = object : MapboxMap.OnCameraMoveListener {
        override fun onCameraMove() {
            view?.findViewById<ToggleableButton>(R.id.btnEditMode)?.isActivated?.let {
                setMoveStructureImageVisibilityBasedOnBounds(
                    it
                )
            }
        }
    }

    /**
     * Consumes every map click by returning true, and ignores clicks while the fragment is
     * detached or being removed. While a structure exists and the add-structure image is visible,
     * a click moves the structure to the tapped point and hides the image. Every other click goes
     * to the presenter.
     */
    private val mapClickListener = object: MapboxMap.OnMapClickListener {
        override fun onMapClick(point: LatLng): Boolean {
            if (!isDetached && !isRemoving) {
                if (presenter.structureBounds == null) {
                    presenter.onMapboxClick(point)
                } else {
                    val addStructureImage = view?.findViewById<ImageView>(R.id.ivAddStructure)
                    if (addStructureImage != null && addStructureImage.visibility == View.VISIBLE) {
                        presenter.relocateStructure(point)
                        setAddStructureImageVisibility(false)
                    } else {
                        presenter.onMapboxClick(point)
                    }
                }
            }
            return true
        }
    }

    /**
     * Posted after a project or coordinates are loaded so that the editor opens with editing off;
     * it turns the toggle off and tells the bus listeners.
     */
    private val disableEditMode: Runnable = Runnable {
        view?.findViewById<ToggleableButton>(R.id.btnEditMode)?.isActivated = false
        missionEditorBus.publish(MissionEditDisabledEvent())
    }

    /**
     * Handles three cases. With no structure, it asks to show the image so one can be placed. With
     * a structure and edit mode on, it asks to show the image only when the structure's bounds do
     * not intersect the visible region, that is, when the structure is off screen. With edit mode
     * off it hides the image. When the map reference is gone, result is null and the image is also
     * asked to show. setAddStructureImageVisibility still applies its own conditions.
     */
    private fun setMoveStructureImageVisibilityBasedOnBounds(isEditModeEnabled: Boolean) {
        val structureBounds = presenter.structureBounds
        val result = structureBounds?.let { bounds ->
            if (isEditModeEnabled) {
                weakMapboxMap?.get()?.let { map ->
                    setAddStructureImageVisibility(bounds.intersect(map.projection.visibleRegion.latLngBounds) == null)
                }
            } else {
                setAddStructureImageVisibility(false)
            }
        }
        if (result == null) {
            setAddStructureImageVisibility(true)
        }
    }

    /**
     * The order matters. Injection comes first because the later steps use the injected helpers.
     * The arguments give missionType and project. The parameters are restored into the shared
     * object before the presenter is built, so they are already in place when it receives that
     * object.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PilotApplication.instance.mainComponent.inject(this)
        mainHandler = Handler(Looper.getMainLooper())

        arguments?.let {
            missionPremium = it.getBoolean(
                ARGS_MISSION_PREMIUM
            )
            missionType = MissionType.valueOf(it.getString(ARGS_MISSION_TYPE).toString())
            project = it.getParcelable(ARGS_PROJECT)
            coordinatesString = it.getString(ARGS_COORDINATES)
        }
        // An existing DOME project skips the chooser dialog and is treated as a manual dome.
        project?.let {
            if (missionType == MissionType.DOME) {
                domeTypeSelected = true
                domeMissionSubType = DomeMissionSubType.MANUAL
            }
        }
        missionStorageHelper.restoreMissionParameters(missionSettingsParameters, project)
        presenter = MissionEditorPresenter(
            missionType,
            featureCollector,
            missionEditorBus,
            missionSettingsBus,
            missionStatisticsBus,
            missionSettingsParameters,
            djiBus,
            appSettings,
            sharedPreferences,
            globalBus
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.screen_mission_editor, container, false)
    }

    /**
     * MapView.onCreate must run before getMapAsync. The other MapView lifecycle calls are
     * forwarded from the matching fragment callbacks below.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<MapView>(R.id.mapView)?.let {
            it.onCreate(savedInstanceState)
            it.getMapAsync(this)
        }
        view.findViewById<ImageButton>(R.id.ib_home)?.setOnClickListener { backButtonPressed() }
        // Slides the settings panel. To collapse it, its END is anchored to the parent's START,
        // which places it just off the left edge. To expand it, its START is anchored to the
        // parent's START. The opposite side is cleared first so the two anchors do not conflict.
        view.findViewById<ToggleableButton>(R.id.btnMissionSettings)?.setOnClickListener {
            if (isMissionSettingsExpanded) {
                val set = ConstraintSet()
                set.clone(view.findViewById<ConstraintLayout>(R.id.rootConstraintLayout))
                set.clear(R.id.missionSettingsContainer, ConstraintLayout.LayoutParams.START)
                set.connect(R.id.missionSettingsContainer, ConstraintLayout.LayoutParams.END, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintLayout.LayoutParams.START)
                animateConstraintUpdate(set, requireView().findViewById(R.id.rootConstraintLayout))
                isMissionSettingsExpanded = false
            } else {
                val newConstraintSet = ConstraintSet()
                newConstraintSet.clone(view.findViewById<ConstraintLayout>(R.id.rootConstraintLayout))
                newConstraintSet.clear(R.id.missionSettingsContainer, ConstraintLayout.LayoutParams.END)
                newConstraintSet.connect(R.id.missionSettingsContainer, ConstraintLayout.LayoutParams.START, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintLayout.LayoutParams.START)
                animateConstraintUpdate(newConstraintSet, requireView().findViewById(R.id.rootConstraintLayout))
                isMissionSettingsExpanded = true
            }
        }
        // Both camera buttons post their runnables instead of running them, so the moves go
        // through mainHandler and are dropped along with the other pending callbacks in
        // onDestroyView.
        view.findViewById<HighlightedButton>(R.id.btnLocation)?.setOnClickListener { mainHandler.post(moveCameraToLocation) }
        view.findViewById<HighlightedButton>(R.id.btnLocationStructure)?.setOnClickListener { mainHandler.post(moveCameraToStructureLocation) }
        // When the toggle is activated, it announces edit mode, rechecks the add-structure image
        // and clears captured photos. Otherwise it announces that editing ended and hides the
        // image.
        view.findViewById<ToggleableButton>(R.id.btnEditMode)?.setOnClickListener {
            if (it.isActivated) {
                missionEditorBus.publish(MissionEditEnabledEvent())
                setMoveStructureImageVisibilityBasedOnBounds(true)
                presenter.clearCapturedPhotos()
            } else {
                missionEditorBus.publish(MissionEditDisabledEvent())
                setAddStructureImageVisibility(isVisible = false)
            }
        }
        // Cycles streets → outdoors → satellite → streets. Any other URI, including null before a
        // style has loaded, goes to streets.
        view.findViewById<ImageView>(R.id.iv_mapStyleChange)?.setOnClickListener {
            val currentStyle = weakMapboxMap?.get()?.style?.uri
            val nextStyle = when (currentStyle) {
                Style.MAPBOX_STREETS -> Style.OUTDOORS
                Style.OUTDOORS -> Style.SATELLITE
                else -> Style.MAPBOX_STREETS
            }
            setMapStyle(nextStyle)
        }
        // The host activity must be a BillingActivity. The checks run in this order: a premium
        // mission without a subscription opens the reused subscription dialog; zero or fewer
        // expected photos shows a snackbar; with no resume point, an estimated waypoint count
        // above DjiConstants.MAX_MISSION_WAYPOINTS shows the big-mission dialog; with no resume
        // point otherwise, preflight opens at once; with a resume point, the continue-or-reset
        // dialog opens.
        view.findViewById<HighlightedButton>(R.id.btn_openPreflightCheck).setOnClickListener {
            val subscribe = (activity as BillingActivity).getSubscribeValueFromPref()
            if (missionPremium && !subscribe) {
                if (subscriptionChooserDialog == null) {
                    subscriptionChooserDialog = PaymentSubscriptionDialog(globalBus)
                }
                subscriptionChooserDialog?.show(
                    requireActivity().supportFragmentManager,
                    "SubscriptionChooserDialog"
                )
            } else {
                if (missionSettingsParameters.numberOfExpectedPhotos <= 0) {
                    this@MissionEditorScreen.context?.let { context -> this@MissionEditorScreen.showNoCapturePointsSnackbar(context) }
                } else if (missionSettingsParameters.lastPhotoLocation == null &&
                    presenter.estimatedWaypointCount > DjiConstants.MAX_MISSION_WAYPOINTS
                ) {
                    this@MissionEditorScreen.context?.let { context -> this@MissionEditorScreen.showBigMissionDialog(context) }
                } else if (missionSettingsParameters.lastPhotoLocation == null) {
                    // These steps make up the start of preflight, and the dialog choices below
                    // repeat them: show the check view, start its listener, clear captured photos,
                    // switch edit mode off and hide the add-structure image.
                    view.findViewById<PreflightView>(R.id.preflightCheckView)?.visibility = View.VISIBLE
                    presenter.startPreflightListener(requireView().findViewById(R.id.preflightCheckView))
                    presenter.clearCapturedPhotos()
                    view.findViewById<ToggleableButton>(R.id.btnEditMode)?.let { imageButton ->
                        imageButton.isActivated = false
                        missionEditorBus.publish(MissionEditDisabledEvent())
                    }
                    this@MissionEditorScreen.setAddStructureImageVisibility(isVisible = false)
                } else {
                    this@MissionEditorScreen.context?.let { context -> this@MissionEditorScreen.showContinueFlightDialog(context) }
                }
            }
        }
        // Clicking the structure-location button first queues the camera fit to the structure. A
        // project not yet created then asks for a name; an existing one is snapshotted and updated
        // directly.
        view.findViewById<ImageView>(R.id.btn_saveProjectChanges)?.setOnClickListener {
            view.findViewById<HighlightedButton>(R.id.btnLocationStructure)?.performClick()

            context?.let {
                if (project == null) {
                    this@MissionEditorScreen.showSaveProjectDialog(it)
                } else {
                    this@MissionEditorScreen.makeSnapshotAndSave(MissionUpdateOnSnapshot(this@MissionEditorScreen))
                }
            }
        }
        // Cancelling preflight stops the presenter's listener before hiding the check view.
        view.findViewById<PreflightView>(R.id.preflightCheckView)?.findViewById<ImageView>(R.id.btn_cancel)?.setOnClickListener {
            presenter.stopPreflightListener()
            view.findViewById<PreflightView>(R.id.preflightCheckView)?.visibility = View.GONE
        }
        // Pausing swaps the pause button for the return-home and resume buttons. Resuming below
        // swaps them back.
        view.findViewById<AppCompatButton>(R.id.btn_pause_mission)?.setOnClickListener {
            presenter.pauseMission()
            view.findViewById<AppCompatButton>(R.id.btn_pause_mission)?.visibility = View.GONE
            view.findViewById<AppCompatButton>(R.id.btn_return_to_home)?.visibility = View.VISIBLE
            view.findViewById<AppCompatButton>(R.id.btn_resume_mission)?.visibility = View.VISIBLE
        }
        view.findViewById<AppCompatButton>(R.id.btn_return_to_home)?.setOnClickListener {
            presenter.returnToHome()
        }
        view.findViewById<AppCompatButton>(R.id.btn_resume_mission)?.setOnClickListener {
            presenter.resumeMission()
            view.findViewById<AppCompatButton>(R.id.btn_resume_mission)?.visibility = View.GONE
            view.findViewById<AppCompatButton>(R.id.btn_return_to_home)?.visibility = View.GONE
            view.findViewById<AppCompatButton>(R.id.btn_pause_mission)?.visibility = View.VISIBLE
        }
        // When the camera view is hidden, it restores the last status, WINDOWED or FULLSCREEN, and
        // attaches the video listener; any other status only clears the hidden flag. When the view
        // is showing, it collapses the view and detaches the feed.
        view.findViewById<ImageButton>(R.id.ib_droneCamera)?.setOnClickListener {
            if (view.findViewById<DroneCameraView>(R.id.droneCameraView)?.isHidden == true) {
                val status = view.findViewById<DroneCameraView>(R.id.droneCameraView)?.status
                if (status != null) {
                    when (status) {
                        DroneCameraStatus.WINDOWED -> {
                            this@MissionEditorScreen.setCameraViewWindowed(startFeed = true)
                            Unit
                        }
                        DroneCameraStatus.FULLSCREEN -> {
                            this@MissionEditorScreen.setCameraViewFullScreen(startFeed = true)
                            Unit
                        }
                        else -> Unit
                    }
                }
                view.findViewById<DroneCameraView>(R.id.droneCameraView)?.isHidden = false
            } else {
                this@MissionEditorScreen.setCameraViewHidden()
                view.findViewById<DroneCameraView>(R.id.droneCameraView)?.isHidden = true
            }
        }
        // Tapping the video swaps between windowed and full screen with startFeed false, because
        // the listener is already attached while the view shows.
        view.findViewById<DroneCameraView>(R.id.droneCameraView)?.setOnClickListener {
            val status = view.findViewById<DroneCameraView>(R.id.droneCameraView)?.status
            status?.let {
                when (status) {
                    DroneCameraStatus.WINDOWED -> setCameraViewFullScreen(false)
                    DroneCameraStatus.FULLSCREEN -> setCameraViewWindowed(false)
                    else -> Unit
                }
            }
        }
    }

    /**
     * Does nothing until a style is loaded. Layers are detached and the feature source is cleared
     * before the switch. Once the new style loads, it gets a fresh "source-id" source and the icon
     * images, because sources and images belong to a style. The collector then uses the new
     * source, the presenter re-attaches its layers and features are redrawn. The button icon shows
     * the style that comes next in the cycle.
     */
    private fun setMapStyle(style: String) {
        weakMapboxMap?.get()?.let {
            it.style?.let { loadedStyle ->
                presenter.detachLayers(loadedStyle)
                featureCollector.clearSource(false)
                it.setStyle(style) { newStyle ->
                    val geoJsonSource = GeoJsonSource("source-id")
                    newStyle.addSource(geoJsonSource)
                    addIconsToMap(newStyle)
                    featureCollector.setGeoJsonSource(geoJsonSource, false)
                    presenter.reAttachLayers(newStyle)
                    featureCollector.redraw()
                    if (style == Style.MAPBOX_STREETS) {
                        view?.findViewById<ImageView>(R.id.iv_mapStyleChange)?.setImageResource(R.drawable.ic_map_style_outdoors)
                    } else if (style == Style.OUTDOORS) {
                        view?.findViewById<ImageView>(R.id.iv_mapStyleChange)?.setImageResource(R.drawable.ic_map_style_satellite)
                    } else {
                        view?.findViewById<ImageView>(R.id.iv_mapStyleChange)?.setImageResource(R.drawable.ic_map_style_streets)
                    }
                }
            }
        }
    }

    /**
     * Keeps the screen on while the editor is visible and creates the shutter player that onStop
     * releases. The same dome chooser instance is shown again on each start until a dome subtype
     * is chosen.
     */
    override fun onStart() {
        super.onStart()
        view?.findViewById<MapView>(R.id.mapView)?.onStart()
        setKeepScreenOn(true)
        shutterPlayer = MediaPlayer.create(context, R.raw.shutter)

        if (missionType == MissionType.DOME && !domeTypeSelected) {
            if (domeChooserDialog == null) {
                domeChooserDialog = DomeMissionChooserDialogFragment(missionEditorBus)
            }
            domeChooserDialog?.show(requireActivity().supportFragmentManager, "DomeMissionChooserDialog")
        }
    }

    /**
     * Subscribes the presenter on every resume, matching onUnsubscribe in onPause. The settings
     * consumer is restarted here only once the first setup in onMapReady has run; before that,
     * that setup starts it. Follow mode gets a new timer because onPause cancelled the old one.
     */
    override fun onResume() {
        super.onResume()
        view?.findViewById<MapView>(R.id.mapView)?.onResume()
        presenter.onSubscribe(this)
        presenter.checkForCompassErrors()
        if (cameraSettingsInitialized) {
            presenter.startMissionSettingsConsumer(requireView().findViewById<MissionSettingsContainer>(R.id.missionSettingsContainer).cameraSettingsView)
        }
        if (cameraFollowDrone) {
            setFollowDroneOnMap(true)
        }
    }

    /**
     * Cancels the follow timer but keeps cameraFollowDrone, so that onResume can start following
     * again.
     */
    override fun onPause() {
        super.onPause()
        droneFollowTimer?.cancel()
        presenter.onUnsubscribe()
        view?.findViewById<MapView>(R.id.mapView)?.onPause()
    }

    /**
     * Skips the map state once the MapView is destroyed.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        storeMissionData()
        if(view?.findViewById<MapView>(R.id.mapView)?.isDestroyed == false) {
            view?.findViewById<MapView>(R.id.mapView)?.onSaveInstanceState(outState)
        }
    }

    /**
     * dismissAllowingStateLoss is used because onStop may come after the state is saved, when a
     * plain dismiss would throw. The shutter player is released and set to null, so onStart
     * creates a new one.
     */
    override fun onStop() {
        super.onStop()
        setKeepScreenOn(false)
        domeChooserDialog?.let {
            if (it.dialog?.isShowing == true) {
                it.dismissAllowingStateLoss()
            }
        }
        subscriptionChooserDialog?.let {
            if (it.dialog?.isShowing == true) {
                it.dismissAllowingStateLoss()
            }
        }
        shutterPlayer?.release()
        shutterPlayer = null
        view?.findViewById<MapView>(R.id.mapView)?.onStop()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        if(view?.findViewById<MapView>(R.id.mapView)?.isDestroyed == false) {
            view?.findViewById<MapView?>(R.id.mapView)?.onLowMemory()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        view?.findViewById<MapView>(R.id.mapView)?.onDestroy()
        // The delayed camera moves and settings setup of onMapReady, and the drone camera's video
        // listener, go with the view.
        mainHandler.removeCallbacksAndMessages(null)
        VideoFeeder.getInstance()?.primaryVideoFeed?.removeVideoDataListener(view?.findViewById<DroneCameraView>(R.id.droneCameraView)?.videoDataListener)
        // Later map calls through weakMapboxMap do nothing once it is null.
        weakMapboxMap = null
    }

    /**
     * Public entry point for touch events from outside the fragment. The map's window position is
     * read again on each event, so the presenter can convert window coordinates into map view
     * coordinates even after the layout has moved.
     */
    fun dispatchTouchEvent(event: MotionEvent) {
        if (!isDetached && !isRemoving) {
            view?.findViewById<MapView>(R.id.mapView)?.getLocationInWindow(mapViewOffset)
            presenter.onTouch(event, mapViewOffset)
        }
    }

    /**
     * Shows the image only when it is requested, the settings setup has run, and the mission is
     * not a DOME or is a manual dome. Example: a DOME with manualDome false always gets GONE.
     */
    override fun setAddStructureImageVisibility(isVisible: Boolean) {
        view?.findViewById<ImageView>(R.id.ivAddStructure)?.visibility = if (cameraSettingsInitialized && isVisible && (missionType != MissionType.DOME || missionSettingsParameters.manualDome)) View.VISIBLE else View.GONE
    }

    override fun setStatisticsViewVisibility(isVisible: Boolean) {
        view?.findViewById<StatisticsView>(R.id.statisticsView)?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun setDistanceViewVisibility(isVisible: Boolean) {
        view?.findViewById<DistanceView>(R.id.distanceView)?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun setLocationStructureVisibility(isVisible: Boolean) {
        view?.findViewById<HighlightedButton>(R.id.btnLocationStructure)?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun setRotationViewVisibility(isVisible: Boolean) {
    }

    /**
     * Showing the toggle also activates it. Hiding it leaves its activated state as it was.
     */
    override fun setEditModeVisibility(isVisible: Boolean) {
        if (isVisible) {
            view?.findViewById<ToggleableButton>(R.id.btnEditMode)?.visibility = View.VISIBLE
            view?.findViewById<ToggleableButton>(R.id.btnEditMode)?.isActivated = true
        } else {
            view?.findViewById<ToggleableButton>(R.id.btnEditMode)?.visibility = View.GONE
        }
    }

    override fun setRemoveViewVisibility(isVisible: Boolean) {
        view?.findViewById<View>(R.id.viewRemove)?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun setRemoveViewHighlighted(shouldHighlight: Boolean) {
        // Uses requireContext, so it throws when called while the fragment is not attached.
        view?.findViewById<View>(R.id.viewRemove)?.background = ContextCompat.getDrawable(requireContext(), if(shouldHighlight) R.drawable.im_remove_highlighted else R.drawable.im_remove)
    }

    override fun setDronePosition(position: LocationCoordinate3D) {
        droneLocation = position
    }

    override fun removeDronePosition() {
        droneLocation = null
    }

    /**
     * Hiding also collapses the camera view and detaches the video feed. The button becomes
     * INVISIBLE rather than GONE, so it keeps its place in the layout.
     */
    override fun setDroneCameraVisibility(isVisible: Boolean) {
        if (isVisible) {
            view?.findViewById<ImageButton>(R.id.ib_droneCamera)?.visibility = View.VISIBLE
        } else {
            setCameraViewHidden()
            view?.findViewById<ImageButton>(R.id.ib_droneCamera)?.visibility = View.INVISIBLE
        }
    }

    override fun getRemoveViewHeight(): Int {
        return resources.getDimensionPixelSize(R.dimen.view_remove_height)
    }

    /**
     * These view getters use requireView and throw IllegalStateException when called without a
     * view, for example after onDestroyView.
     */
    override val statisticsView: StatisticsView get() {
        return requireView().findViewById(R.id.statisticsView)
    }

    override val distanceView: DistanceView get() {
        return requireView().findViewById(R.id.distanceView)
    }

    override val missionSettingsContainer: MissionSettingsContainer get() {
        return requireView().findViewById(R.id.missionSettingsContainer)
    }

    override val structureRotationView: StructureRotationView get() {
        return requireView().findViewById(R.id.structureRotationView)
    }

    override val droneStatusBar: DroneStatusBar get() {
        return requireView().findViewById(R.id.droneStatusBar)
    }

    override fun setCompassErrorVisibility(visible: Boolean) {
        view?.findViewById<ConstraintLayout>(R.id.cl_compassError)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Always hides return-home and resume, so any paused state shown on screen is reset and only
     * the pause button follows the flag.
     */
    override fun setBtnCancelMissionVisibility(isVisible: Boolean) {
        view?.findViewById<AppCompatButton>(R.id.btn_return_to_home)?.visibility = View.GONE
        view?.findViewById<AppCompatButton>(R.id.btn_resume_mission)?.visibility = View.GONE
        view?.findViewById<AppCompatButton>(R.id.btn_pause_mission)?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * The timer fires at once and then every 1200 ms on its own thread. It posts the move to
     * mainHandler so that the map is only touched on the main thread. Each enable creates a new
     * Timer, and disabling cancels the current one.
     */
    override fun setFollowDroneOnMap(enabled: Boolean) {
        cameraFollowDrone = enabled
        if (cameraFollowDrone) {
            droneFollowTimer = Timer()
            droneFollowTimer?.schedule(object : TimerTask() {
                override fun run() {
                    if (cameraFollowDrone) {
                        mainHandler.post(moveCameraToDroneLocation)
                    }
                }
            }, 0, 1200)
        } else {
            droneFollowTimer?.cancel()
        }
    }

    /**
     * Disabling also turns the toggle off and publishes the disabled event, so bus listeners leave
     * edit mode as well.
     */
    override fun setEditModeEnabled(enabled: Boolean) {
        view?.findViewById<ToggleableButton>(R.id.btnEditMode)?.isEnabled = enabled
        if (!enabled) {
            view?.findViewById<ToggleableButton>(R.id.btnEditMode)?.isActivated = false
            missionEditorBus.publish(MissionEditDisabledEvent())
        }
    }

    override fun setPreflightBtnVisibility(isVisible: Boolean) {
        view?.findViewById<HighlightedButton>(R.id.btn_openPreflightCheck)?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * The message shows only when waypoints remain and a resume point exists, and canceled forces
     * it off. Example: 40 remaining waypoints with lastPhotoLocation set and canceled false shows
     * the message; the same values with canceled true hide it.
     */
    override fun showReturningForBigMission(canceled: Boolean) {
        activeBigMission = presenter.remainingWaypointCount > 0 && missionSettingsParameters.lastPhotoLocation != null
        if (canceled) {
            activeBigMission = false
        }
        if (activeBigMission) {
            view?.findViewById<TextView>(R.id.tv_bigMissionInfo)?.visibility = View.VISIBLE
        } else {
            dismissBigMissionMessage()
        }
    }

    override fun dismissBigMissionMessage() {
        view?.findViewById<TextView>(R.id.tv_bigMissionInfo)?.visibility = View.GONE
    }

    override fun showReturningHomeLowBattery(visible: Boolean) {
        view?.findViewById<ConstraintLayout>(R.id.cl_returningHomeLowBattery)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setSettingsViewEnabled(enabled: Boolean) {
        view?.findViewById<MissionSettingsContainer>(R.id.missionSettingsContainer)?.missionSettingsView?.setViewsEnabled(enabled)
    }

    /**
     * Does nothing when the fragment has no activity window.
     */
    override fun setKeepScreenOn(enabled: Boolean) {
        val window = activity?.window
        if(window != null) {
            if(enabled) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
    }

    override fun playShutterSound() {
        shutterPlayer?.start()
    }

    /**
     * Runs only for an existing project object. It stores the new id, shows a snackbar, looks up
     * the address of the structure's centre, and stores the updated project. It leaves the screen
     * when the save came from an exit dialog, then queues offline tiles for the project's area.
     * The host must be a NavigationActivity. The Geocoder lookup runs on the calling thread.
     */
    override fun completeProjectSave(projectId: Long) {
        if (project != null) {
            project!!.id = projectId
            (activity as NavigationActivity).showSnackbarMessage("Project saved!", true)
            project!!.address = getAddress(context, presenter.structureBounds?.center)
            missionStorageHelper.updateProject(project!!)
            if (exitOnSave) {
                (activity as NavigationActivity).onBackPressed()
            }
            downloadOfflineMaps(context, projectId.toString())
        }
    }

    /**
     * A project that was never stored is dropped again, so the next save asks for its name.
     */
    override fun failProjectSave() {
        if (project?.id == 0L) project = null
        // Clearing exitOnSave keeps a later, unrelated save from closing the screen.
        exitOnSave = false
        (activity as NavigationActivity).showSnackbarMessage("Project not saved!", false)
    }

    override fun setLostSignalVisibility(visible: Boolean) {
        view?.findViewById<TextView>(R.id.tv_lostSignal_warning)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun closeWindow() {
        (activity as NavigationActivity).onBackPressed()
    }

    override fun showPersistentMessage(message: String) {
        view?.findViewById<TextView>(R.id.tvInfoMessage)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.tvInfoMessage)?.text = message
    }

    override fun hidePersistentMessage() {
        view?.findViewById<TextView>(R.id.tvInfoMessage)?.visibility = View.GONE
    }

    /**
     * FREE_FLIGHT domes start following the drone on the map at once.
     */
    override fun setDomeDialogResult(subtype: DomeMissionSubType) {
        domeTypeSelected = true
        domeMissionSubType = subtype
        if (subtype == DomeMissionSubType.FREE_FLIGHT) {
            setFollowDroneOnMap(true)
        }
    }

    override fun setHomeHeight(altitude: Int) {
        val text = view?.findViewById<AppCompatButton?>(R.id.btn_return_to_home)?.text
        // The label is rewritten only when it does not already show this height, so repeated
        // reports of the same height cause no change.
        if (text != null && text.toString().contains("($altitude").not()) {
            val unit = if (appSettings.unitType == UnitConverter.UNIT_TYPE.METRIC) UnitConverter.METRIC_UNIT.M.symbol else UnitConverter.IMPERIAL_UNIT.FT.symbol
            // Example: altitude 30 gives "Return To Home (30" followed by the unit symbol and ")".
            // A second report of 30 finds "(30" in the label and leaves it as it is.
            view?.findViewById<AppCompatButton?>(R.id.btn_return_to_home)?.text = "Return To Home ($altitude$unit)"
        }
    }

    override fun activateSubscription(subscriptionType: BillingActivity.Companion.SubscriptionType) {
        (activity as BillingActivity).subscribe(subscriptionType)
    }

    /**
     * The map is held only weakly, so this fragment does not keep it alive. Tilt is disabled. The
     * zoom is read when each pinch ends. The style comes from the project's saved style, or else
     * from the app map type: NORMAL gives streets, OUTDOORS gives outdoors, and anything else
     * gives satellite.
     */
    override fun onMapReady(mapboxMap: MapboxMap) {
        weakMapboxMap = WeakReference(mapboxMap)

        mapboxMap.uiSettings.isTiltGesturesEnabled = false
        mapboxMap.addOnScaleListener(object : MapboxMap.OnScaleListener {
            override fun onScaleBegin(detector: StandardScaleGestureDetector) {
            }

            override fun onScale(detector: StandardScaleGestureDetector) {
            }

            override fun onScaleEnd(detector: StandardScaleGestureDetector) {
                zoomLevel = mapboxMap.cameraPosition.zoom
            }
        })
        val style = when(appSettings.mapType) {
            AppSettings.MAP_TYPE.NORMAL -> Style.MAPBOX_STREETS
            AppSettings.MAP_TYPE.OUTDOORS -> Style.OUTDOORS
            else -> Style.SATELLITE
        }
        // Work inside this callback needs a loaded style: the location component, the shared
        // "source-id" source and the icon images all belong to it. The presenter receives the map
        // only after these are in place.
        mapboxMap.setStyle(project?.mapStyle ?: style) { loadedStyle ->
            val locationComponent: LocationComponent = mapboxMap.locationComponent
            locationComponent.activateLocationComponent(
                LocationComponentActivationOptions
                    .builder(
                        requireContext(),
                        loadedStyle
                    )
                    .build()
            )
            locationComponent.isLocationComponentEnabled = true
            this.locationComponent = locationComponent
            loadedStyle.addSource(GeoJsonSource("source-id"))
            addIconsToMap(loadedStyle)
            presenter.onMapboxReady(
                WeakReference<MapView>(view?.findViewById(R.id.mapView)),
                WeakReference<MapboxMap>(mapboxMap)
            )
            mapboxMap.addOnCameraMoveListener(mapCameraMoveListener)
            // Timeline, counted from the style load: the move to the drone or the device happens
            // at 500 ms; the settings setup at 1000 ms; for a project or coordinates, editing is
            // switched off and the camera fits the structure at about 1500 ms, so the structure
            // fit comes after the first move. If the view is destroyed first,
            // removeCallbacksAndMessages in onDestroyView cancels whatever has not run.
            mainHandler.postDelayed(moveCameraToLocation, 500)
            mainHandler.postDelayed({
                val missionSettingsContainer = view?.findViewById<MissionSettingsContainer>(R.id.missionSettingsContainer)
                missionSettingsContainer?.initialize()
                requireView().findViewById<MissionSettingsContainer>(R.id.missionSettingsContainer).missionSettingsView.setBasedOnState(missionType, missionSettingsParameters)
                val btnMissionSettings = view?.findViewById<ToggleableButton>(R.id.btnMissionSettings)
                btnMissionSettings?.visibility = View.VISIBLE
                presenter.startMissionSettingsConsumer(requireView().findViewById<MissionSettingsContainer>(R.id.missionSettingsContainer).cameraSettingsView)
                cameraSettingsInitialized = true
                // The click listener is added only after setup, so map clicks before this point
                // are not handled.
                mapboxMap.addOnMapClickListener(mapClickListener)

                // Without coordinates, a stored mission is restored; a new editor instead shows
                // the add-structure image directly, without the checks in
                // setAddStructureImageVisibility. With coordinates, the mission is built from
                // them. Both loaded cases then switch editing off.
                if (coordinatesString == null) {
                    presenter.restoreMission(missionStorageHelper, project)
                    if (project != null) {
                        mainHandler.postDelayed(disableEditMode, 500)
                    } else {
                        view?.findViewById<ImageView>(R.id.ivAddStructure)?.visibility = View.VISIBLE
                    }
                } else {
                    presenter.loadKmlCoordinates(missionStorageHelper, coordinatesString!!)
                    mainHandler.postDelayed(disableEditMode, 500)
                }
                if (project != null || coordinatesString != null) {
                    mainHandler.postDelayed(moveCameraToStructureLocation, 500)
                }
            }, 1000)
        }
    }

    /**
     * Registers the marker bitmaps under fixed ids with the given style. Images belong to a style,
     * so setMapStyle calls this again after each switch.
     */
    private fun addIconsToMap(loadedMapStyle: Style) {
        loadedMapStyle.addImage("mission-vertex-point-image", getBitmapFromVectorDrawable(R.drawable.ic_vertex))
        loadedMapStyle.addImage("mission-add-vertex-point-image", getBitmapFromVectorDrawable(R.drawable.ic_add))
        loadedMapStyle.addImage("mission-structure-center-point-image", getBitmapFromVectorDrawable(R.drawable.ic_move))
        loadedMapStyle.addImage("mission-start-point-image", getBitmapFromVectorDrawable(R.drawable.ic_start))
        loadedMapStyle.addImage("mission-end-point-image", getBitmapFromVectorDrawable(R.drawable.ic_end))
        loadedMapStyle.addImage("drone-image", getBitmapFromVectorDrawable(R.drawable.ic_drone))
        loadedMapStyle.addImage("drone-home-point-image", getBitmapFromVectorDrawable(R.drawable.ic_homepoint))
        loadedMapStyle.addImage("drone-camera-capture-image", getBitmapFromVectorDrawable(R.drawable.ic_photo_captured))
        loadedMapStyle.addImage("text-point-bg", getBitmapFromVectorDrawable(R.drawable.text_map_point_bg))
        loadedMapStyle.addImage("circle-direction-point-image", getBitmapFromVectorDrawable(R.drawable.ic_circle_direction_point))
    }

    /**
     * Renders the drawable at its intrinsic size into an ARGB_8888 bitmap, because the style takes
     * bitmaps. It throws if the resource cannot be loaded.
     */
    private fun getBitmapFromVectorDrawable(@DrawableRes drawableId: Int): Bitmap {
        val drawable = ContextCompat.getDrawable(requireContext(), drawableId)
        val bitmap = Bitmap.createBitmap(drawable!!.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * Places the video inside the bottom and start boundary views, with its end anchored to the
     * parent. The change applies without animation. The feed listener is added only when startFeed
     * is true, which is when the view comes back from hidden.
     */
    private fun setCameraViewWindowed(startFeed: Boolean) {
        val newConstraintSet = ConstraintSet().apply {
            clone(view?.findViewById<ConstraintLayout>(R.id.rootConstraintLayout))
            connect(R.id.droneCameraView, ConstraintLayout.LayoutParams.BOTTOM,
                R.id.boundary_camera_bottom, ConstraintLayout.LayoutParams.TOP)
            connect(R.id.droneCameraView, ConstraintLayout.LayoutParams.START,
                R.id.boundary_camera_start, ConstraintLayout.LayoutParams.END)
            connect(R.id.droneCameraView, ConstraintLayout.LayoutParams.END,
                ConstraintLayout.LayoutParams.PARENT_ID, ConstraintLayout.LayoutParams.END)
        }
        newConstraintSet.applyTo(view?.findViewById(R.id.rootConstraintLayout))
        view?.findViewById<DroneCameraView>(R.id.droneCameraView)?.visibility = View.VISIBLE
        if (startFeed) {
            VideoFeeder.getInstance()?.primaryVideoFeed?.addVideoDataListener(view?.findViewById<DroneCameraView>(R.id.droneCameraView)?.videoDataListener)
        }
        view?.findViewById<DroneCameraView>(R.id.droneCameraView)?.setStatus(DroneCameraStatus.WINDOWED)
    }

    /**
     * Anchors the bottom, start and end to the parent, so the video fills the layout. The feed
     * listener is added on the same rule as in the windowed case.
     */
    private fun setCameraViewFullScreen(startFeed: Boolean) {
        val newConstraintSet = ConstraintSet().apply {
            clone(view?.findViewById<ConstraintLayout>(R.id.rootConstraintLayout))
            connect(R.id.droneCameraView, ConstraintLayout.LayoutParams.BOTTOM, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintLayout.LayoutParams.BOTTOM)
            connect(R.id.droneCameraView, ConstraintLayout.LayoutParams.START, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintLayout.LayoutParams.START)
            connect(R.id.droneCameraView, ConstraintLayout.LayoutParams.END, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintLayout.LayoutParams.END)
        }
        newConstraintSet.applyTo(view?.findViewById(R.id.rootConstraintLayout))
        view?.findViewById<DroneCameraView>(R.id.droneCameraView)?.visibility = View.VISIBLE
        if (startFeed) {
            VideoFeeder.getInstance()?.primaryVideoFeed?.addVideoDataListener(view?.findViewById<DroneCameraView>(R.id.droneCameraView)?.videoDataListener)
        }
        view?.findViewById<DroneCameraView>(R.id.droneCameraView)?.setStatus(DroneCameraStatus.FULLSCREEN)
    }

    /**
     * Anchoring START to the parent's END pushes the view past the right edge, and it is also set
     * to GONE and its feed listener removed. The status is left unchanged, so the next show
     * restores windowed or full screen.
     */
    private fun setCameraViewHidden() {
        val newConstraintSet = ConstraintSet().apply {
            clone(view?.findViewById<ConstraintLayout>(R.id.rootConstraintLayout))
            connect(R.id.droneCameraView, ConstraintLayout.LayoutParams.BOTTOM, R.id.statisticsView, ConstraintLayout.LayoutParams.BOTTOM)
            connect(R.id.droneCameraView, ConstraintLayout.LayoutParams.START, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintLayout.LayoutParams.END)
            connect(R.id.droneCameraView, ConstraintLayout.LayoutParams.END, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintLayout.LayoutParams.END)
        }
        newConstraintSet.applyTo(view?.findViewById(R.id.rootConstraintLayout))
        view?.findViewById<DroneCameraView>(R.id.droneCameraView)?.visibility = View.GONE
        VideoFeeder.getInstance()?.primaryVideoFeed?.removeVideoDataListener(view?.findViewById<DroneCameraView>(R.id.droneCameraView)?.videoDataListener)
    }

    /**
     * Animates the panel move over 520 ms with an accelerate-decelerate curve.
     */
    private fun animateConstraintUpdate(constraintSet: ConstraintSet, rootConstraintLayout: ConstraintLayout) {
        constraintSet.applyTo(rootConstraintLayout)
        val changeBounds = ChangeBounds().apply {
            interpolator = AccelerateDecelerateInterpolator()
            duration = 520
        }
        TransitionManager.beginDelayedTransition(rootConstraintLayout, changeBounds)
    }

    /**
     * A named project with a structure asks whether to save its changes. A named project without
     * one leaves directly. An unnamed editor with a structure asks whether to save a new project.
     * Anything else leaves directly.
     */
    private fun backButtonPressed() {
        val project = this@MissionEditorScreen.project
        if (project != null && project.name != null) {
            if (presenter.structureBounds != null) {
                context?.let { this@MissionEditorScreen.showExitExistingProjectOptionsDialog(it) }
            } else {
                (activity as NavigationActivity).onBackPressed()
            }
        } else if (presenter.structureBounds != null) {
            context?.let { this@MissionEditorScreen.showExitNewProjectOptionsDialog(it) }
        } else {
            (activity as NavigationActivity).onBackPressed()
        }
    }

    /**
     * The dialog can only be closed by one of its buttons. Save marks exitOnSave and asks for a
     * name, and the screen closes once completeProjectSave runs. Discard leaves without saving.
     */
    private fun showExitNewProjectOptionsDialog(context: Context) {
        AlertDialog.Builder(context).apply {
            setTitle("Save Project")
            setMessage("Do you want to save project?")
            setPositiveButton("Save") { _, _ ->
                exitOnSave = true
                showSaveProjectDialog(context)
            }
            setNegativeButton("Discard") { _, _ ->
                (activity as NavigationActivity).onBackPressed()
            }
            setNeutralButton("Cancel") { dialog, _ -> dialog.dismiss() }
            setCancelable(false)
        }.create().apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            show()
            getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.GREEN)
            getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.BLUE)
            getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.RED)
        }
    }

    /**
     * Save snapshots the map and hands it to the exit-update function, with exitOnSave set so that
     * a successful save closes the screen.
     */
    private fun showExitExistingProjectOptionsDialog(context: Context) {
        AlertDialog.Builder(context).apply {
            setTitle("Save Changes")
            setMessage("Do you want to save the changes made to the project " + project?.name + "?")
            setPositiveButton("Save") { _, _ ->
                exitOnSave = true
                makeSnapshotAndSave(ExitProjectUpdateOnSnapshot(this@MissionEditorScreen))
            }
            setNegativeButton("Discard") { _, _ ->
                (activity as NavigationActivity).onBackPressed()
            }
            setNeutralButton("Cancel") { dialog, _ -> dialog.dismiss() }
            setCancelable(false)
        }.create().apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            show()
            getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.GREEN)
            getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.BLUE)
            getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.RED)
        }
    }

    /**
     * The entered name, which may be empty, is stored in projectName before the snapshot starts.
     * The save then goes through the snapshot with the new-project save function.
     */
    private fun showSaveProjectDialog(context: Context) {
        val input = EditText(context).apply {
            setPadding(60, 0, 60, 30)
        }

        AlertDialog.Builder(context).apply {
            setTitle("Project Name")
            setMessage("Enter project name")
            setView(input)
            input.hint = "Project name"
            setPositiveButton("Save") { _, _ ->
                projectName = input.text.toString()
                makeSnapshotAndSave(SaveProjectOnSnapshot(this@MissionEditorScreen))
            }
            setNeutralButton("Cancel") { dialog, _ -> dialog.dismiss() }
            setCancelable(false)
        }.create().apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            show()
            getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.GREEN)
            getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.BLUE)
        }
    }

    private fun showNoCapturePointsSnackbar(context: Context) {
        Snackbar.make(
            requireView().findViewById<View>(R.id.rootConstraintLayout),
            R.string.message_no_capture_points,
            Snackbar.LENGTH_LONG
        ).show()
    }

    /**
     * Continue keeps lastPhotoLocation, so the mission resumes from the last photo. Reset clears
     * the resume point, sets the photo index to 0 and drops the captured photos, then runs the
     * same preflight start steps.
     */
    private fun showContinueFlightDialog(context: Context) {
        AlertDialog.Builder(context).apply {
            setTitle("Do you want to continue mission?")
            setMessage("Do you want to continue mission or do you want to reset it and start from beginning?")
            setPositiveButton("Continue") { dialog, _ ->
                view?.findViewById<PreflightView>(R.id.preflightCheckView)?.visibility = View.VISIBLE
                presenter.startPreflightListener(requireView().findViewById(R.id.preflightCheckView))
                view?.findViewById<ToggleableButton>(R.id.btnEditMode)?.apply {
                    isActivated = false
                    missionEditorBus.publish(MissionEditDisabledEvent())
                }
                setAddStructureImageVisibility(false)
                dialog.dismiss()
            }
            setNeutralButton("Reset") { dialog, _ ->
                missionSettingsParameters.lastPhotoLocation = null
                missionSettingsParameters.lastPhotoIndex = 0
                presenter.clearCapturedPhotos()
                view?.findViewById<PreflightView>(R.id.preflightCheckView)?.visibility = View.VISIBLE
                presenter.startPreflightListener(requireView().findViewById(R.id.preflightCheckView))
                view?.findViewById<ToggleableButton>(R.id.btnEditMode)?.apply {
                    isActivated = false
                    missionEditorBus.publish(MissionEditDisabledEvent())
                }
                setAddStructureImageVisibility(false)
                dialog.dismiss()
            }
            setCancelable(false)
        }.create().apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    private fun showPurchaseDialog(context: Context) {
        AlertDialog.Builder(context)
    }

    /**
     * activeBigMission is set before the dialog shows. Continue runs the usual preflight start
     * steps; Cancel only dismisses the dialog.
     */
    private fun showBigMissionDialog(context: Context) {
        activeBigMission = true
        AlertDialog.Builder(context).apply {
            val messageTV = TextView(context)
            messageTV.setPadding(75, 20, 75, 10)
            val choice1TV = TextView(context)
            choice1TV.setPadding(75, 10, 75, 10)
            val choice2TV = TextView(context)
            choice2TV.setPadding(75, 10, 75, 10)

            setTitle("Big Mission Warning")
            messageTV.text = "Mission has more than 99 waypoints so it must be split into multiple flights. You have two choices:"
            choice1TV.text = "1. When drone finishes flight, the drone will return to home location where you can upload the rest of the mission by pressing play button."
            choice2TV.text = "2. When drone is on it's way to home location and it's in range, you can stop it by moving Flight Mode Switch from P to A an back to P. Then you can upload the rest of the mission by pressing play button."

            val layout = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
            }
            layout.addView(messageTV)
            layout.addView(choice1TV)
            layout.addView(choice2TV)

            setView(layout)

            setPositiveButton("Continue") { dialog, _ ->
                view?.findViewById<PreflightView>(R.id.preflightCheckView)?.visibility = View.VISIBLE
                presenter.startPreflightListener(requireView().findViewById(R.id.preflightCheckView))
                view?.findViewById<ToggleableButton>(R.id.btnEditMode)?.apply {
                    isActivated = false
                    missionEditorBus.publish(MissionEditDisabledEvent())
                }
                setAddStructureImageVisibility(false)
                dialog.dismiss()
            }
            setNeutralButton("Cancel") { dialog, _ -> dialog.dismiss() }
            setCancelable(false)
        }.create().apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    /**
     * Returns without calling saveFunction when the map is gone or no structure exists. Otherwise
     * it renders a 300×200 px snapshot of the structure bounds in the current style and passes the
     * PNG bytes and the style URI to saveFunction. PNG is lossless, so the quality value 90 has no
     * effect on it. The style must still be loaded when the snapshot completes.
     */
    private fun makeSnapshotAndSave(saveFunction: (ByteArray, String) -> Unit) {
        val mapboxMap = weakMapboxMap?.get() ?: return
        presenter.structureBounds?.let { bounds ->
            val options = MapSnapshotter.Options(300, 200)
                .withRegion(bounds)
                .withStyle(mapboxMap.style?.uri)
            MapSnapshotter(requireContext(), options).start {
                val byteArrayOutputStream = ByteArrayOutputStream()
                it.bitmap.compress(Bitmap.CompressFormat.PNG, 90, byteArrayOutputStream)
                val snapshotImage = byteArrayOutputStream.toByteArray()
                val mapStyle = mapboxMap.style!!.uri
                saveFunction(snapshotImage, mapStyle)
            }
        }
    }

    /**
     * Takes only the first geocoder result. The preference order is "thoroughfare featureName",
     * then the thoroughfare alone, then adminArea, then countryName. Example: thoroughfare "Main
     * St" with no featureName gives "Main St". Any exception, including when no result is found,
     * is logged and gives null. The same null comes back when context or latLng is missing.
     */
    private fun getAddress(context: Context?, latLng: LatLng?): String? {
        context?.let {
            if (latLng != null) {
                try {
                    val geoCoder = Geocoder(context, Locale.getDefault())
                    val address: Address = geoCoder.getFromLocation(
                        latLng.latitude,
                        latLng.longitude,
                        1
                    ).first()

                    var addressStr: String? = null
                    if (address != null) {
                        if (address.thoroughfare != null && address.featureName != null) {
                            addressStr = address.thoroughfare.toString() + " " + address.featureName
                        } else if (address.thoroughfare != null) {
                            addressStr = address.thoroughfare.toString()
                        }
                        if (address.adminArea != null && addressStr == null) {
                            addressStr = address.adminArea.toString()
                        }
                        if (address.countryName != null && addressStr == null) {
                            addressStr = address.countryName.toString()
                        }
                    }
                    return addressStr
                } catch (e: Exception) {
                    Log.e("MissionEditor", "getAddress", e)
                }
            }
        }
        return null
    }

    /**
     * Only runs when offline maps are enabled. The lowest zoom is the current one if it is below
     * 14, otherwise 14; the highest is 18. Examples: 12.3 gives 12.3, 16 gives 14, and no map
     * gives 14. The region is the structure's bounds in the project's style or the app's style,
     * labelled with the project id.
     */
    private fun downloadOfflineMaps(context: Context?, projectId: String) {
        if (!appSettings.offlineMaps)
            return

        val minZoom = weakMapboxMap?.get()?.cameraPosition?.zoom?.takeIf { it < 14.0 } ?: 14.0
        val style = when(appSettings.mapType) {
            AppSettings.MAP_TYPE.NORMAL -> Style.MAPBOX_STREETS
            AppSettings.MAP_TYPE.OUTDOORS -> Style.OUTDOORS
            else -> Style.SATELLITE
        }
        val definition = OfflineTilePyramidRegionDefinition(
            project?.mapStyle ?: style,
            presenter.structureBounds,
            minZoom,
            18.0,
            resources.displayMetrics.density
        )
        val options = OfflineDownloadOptions.builder()
            .definition(definition)
            .metadata(OfflineUtils.convertRegionName(projectId))
            .build()
        OfflinePlugin.getInstance(requireContext()).startDownload(options)
    }

    /**
     * Reads a private preferences file, not the injected SharedPreferences. Gson returns null for
     * missing JSON, so a user who has never been stored gives 0.
     */
    internal fun getUserId(): Int {
        val sharedPreferences = context?.getSharedPreferences("shared pref", Context.MODE_PRIVATE)
        val userJson = sharedPreferences?.getString("user_data", null)
        val userResponse = Gson().fromJson<UserResponse>(userJson, object : TypeToken<UserResponse>() {}.type)
        return userResponse?.id ?: 0
    }

    fun storeMissionData() {
    }

    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them.
     */
    companion object {
        private const val ARGS_MISSION_PREMIUM = "args-mission-premium"
        private const val ARGS_MISSION_TYPE = "args-missionType"
        private const val ARGS_PROJECT = "args-project"

        private const val ARGS_COORDINATES = "args-coordinates"

        /**
         * Screens should be created here: the values travel in the arguments bundle, which the
         * fragment keeps when it is recreated. project and coordinatesString may be null; when
         * coordinatesString is non-null, the mission is built from those coordinates.
         */
        fun newInstance(missionPremium: Boolean,
                        missionType: MissionType,
                        project: ProjectEntity?,
                        coordinatesString: String?): MissionEditorScreen {
            val bundle = Bundle()
            bundle.putBoolean(ARGS_MISSION_PREMIUM, missionPremium)
            bundle.putString(ARGS_MISSION_TYPE, missionType.name)
            bundle.putParcelable(ARGS_PROJECT, project)
            bundle.putString(ARGS_COORDINATES, coordinatesString)

            val fragment = MissionEditorScreen()
            fragment.arguments = bundle
            return fragment
        }
    }
}
