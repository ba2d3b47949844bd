/*
 * Drives the free flight screen: a Mapbox map that tracks the drone, a slide-in mission settings
 * panel, a drone camera feed shown hidden, windowed or full screen, and a mission control that
 * starts and stops recording. onCreate hands the injected buses and feature collector to a
 * FreeFlightPresenter. The presenter is subscribed in onResume and unsubscribed in onPause, and it
 * pushes drone position, connection state, camera readings and info messages back through the
 * FreeFlightContract.View overrides. Every lifecycle call is forwarded to the MapView. Once the
 * map style loads, the presenter gets the map, the camera moves to the drone or phone 500 ms
 * later, and mission settings are set up 2300 ms later. While recording, a Timer repeatedly posts
 * moveCameraToLocation to the main handler so the map stays centred on the drone.
 */
package si.cynevia.pilot.activities.navigation.screens.freeFlight

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.mapbox.android.gestures.MoveGestureDetector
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
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource

import dji.common.camera.SettingsDefinitions
import dji.common.flightcontroller.LocationCoordinate3D
import dji.sdk.camera.VideoFeeder

import java.lang.ref.WeakReference
import java.util.Timer

import javax.inject.Inject

import si.cynevia.pilot.PilotApplication
import si.cynevia.pilot.R
import si.cynevia.pilot.activities.navigation.NavigationActivity
import si.cynevia.pilot.billing.BillingActivity
import si.cynevia.pilot.bus.dji.DjiBus
import si.cynevia.pilot.bus.global.GlobalBus
import si.cynevia.pilot.dialog.PaymentSubscriptionDialog
import si.cynevia.pilot.droneCameraView.DroneCameraStatus
import si.cynevia.pilot.droneCameraView.DroneCameraView
import si.cynevia.pilot.droneStatusBar.DroneStatusBar
import si.cynevia.pilot.freeFlightMissionControls.CameraInfoView
import si.cynevia.pilot.freeFlightMissionControls.FreeFlightMissionControl
import si.cynevia.pilot.freeFlightMissionControls.OnDimensionSwitchListener
import si.cynevia.pilot.freeFlightMissionControls.OnStartStopRecording
import si.cynevia.pilot.freeFlightMissionControls.OnValueChangedListener
import si.cynevia.pilot.helperViews.HighlightedButton
import si.cynevia.pilot.helperViews.ToggleableButton
import si.cynevia.pilot.helpers.AppSettings
import si.cynevia.pilot.missionEditor.FeatureCollector
import si.cynevia.pilot.missionSettings.MissionSettingsContainer

class FreeFlightScreen: Fragment(), FreeFlightContract.View, OnMapReadyCallback {
    /* Variables for DI */
    @Inject
    lateinit var djiBus: DjiBus
    @Inject
    lateinit var featureCollector: FeatureCollector
    @Inject
    lateinit var globalBus: GlobalBus
    @Inject
    lateinit var appSettings: AppSettings

    /* Mapbox variables */
    private var recordingTimer: Timer? = null
    /**
     * Set true when recording starts and false when it stops or the view is destroyed. Both timer
     * tasks, setDronePosition and onMoveEnd read it. It is not private because MoveEndTask and
     * RecordingStartTask read it from another class.
     */
    var cameraFollowDrone = false
    /**
     * Starts at 16.0 and is replaced with the map zoom when a pinch ends, so recentring keeps the
     * user's zoom instead of snapping back to 16.
     */
    private var zoomLevel: Double = 16.0
    /**
     * Set in onMapReady and nulled in onDestroyView; until the map is ready it is null, so every
     * use goes through ?.get().
     */
    private var weakMapboxMap: WeakReference<MapboxMap>? = null
    /**
     * Phone location component, assigned only after the first style loads; moveCameraToLocation
     * falls back to it when no drone position is known.
     */
    private var locationComponent: LocationComponent? = null

    /**
     * Latest drone position from the presenter, nulled by removeDronePosition; the first choice
     * for the camera target.
     */
    private var droneLocation: LocationCoordinate3D? = null
    /**
     * Main-looper handler; java.util.Timer runs its tasks on its own thread, so the timer tasks
     * post camera moves through this to reach the main thread.
     */
    lateinit var mainHandler: Handler
    /**
     * Becomes true only in the delayed setup of onMapReady; onResume restarts the mission settings
     * consumer only after that, so it never starts before the container is initialized.
     */
    private var cameraSettingsInitialized = false
    /**
     * Tracks which edge the mission settings container is anchored to, and so which way the next
     * button tap moves it.
     */
    private var isMissionSettingsExpanded = false

    private var isDroneConnected = false

    /**
     * Created on the first failed subscription check and reused afterwards; onStop dismisses it if
     * it is showing.
     */
    private var subscriptionChooserDialog: PaymentSubscriptionDialog? = null

    /**
     * Created in onCreate; lateinit, so touching it before onCreate throws.
     */
    private lateinit var presenter: FreeFlightContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to run before the presenter is built, since reading an uninjected lateinit
        // field throws UninitializedPropertyAccessException.
        PilotApplication.instance.mainComponent.inject(this)
        mainHandler = Handler(Looper.getMainLooper())

        // Initialize presenter
        presenter = FreeFlightPresenter(featureCollector, djiBus, globalBus)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.screen_free_flight, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // MapView needs its host's lifecycle forwarded, starting with onCreate, before
        // getMapAsync; onMapReady then fires once the map exists.
        requireView().findViewById<MapView>(R.id.mapView)
            .onCreate(savedInstanceState)
        requireView().findViewById<MapView>(R.id.mapView).getMapAsync(this)

        // Casts the host activity to NavigationActivity, so hosting this fragment anywhere else
        // throws ClassCastException on tap.
        requireView().findViewById<ImageButton>(R.id.ibHome).setOnClickListener {
            (activity as NavigationActivity).onBackPressed()
        }
        requireView().findViewById<HighlightedButton>(R.id.btnLocation).setOnClickListener {
            // Recentres on the drone, or on the phone if no drone position is known, through the
            // same runnable the follow timers use.
            mainHandler.post(moveCameraToLocation)
        }
        // Collapsed, the container's END is tied to the parent's START so it sits off screen to
        // the left; expanded, its START is tied to the parent's START so it slides in. The
        // opposite anchor is cleared first so both sides are never pinned at once.
        requireView().findViewById<ToggleableButton>(R.id.btnMissionSettingsFF).setOnClickListener {
            if (isMissionSettingsExpanded) {
                val constraintSet = ConstraintSet()
                constraintSet.clone(requireView().findViewById<ConstraintLayout>(R.id.rootConstraintLayout))
                constraintSet.clear(R.id.missionSettingsContainerFF, ConstraintSet.START)
                constraintSet.connect(R.id.missionSettingsContainerFF, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.START)
                animateConstraintUpdate(constraintSet, requireView().findViewById(R.id.rootConstraintLayout))
                isMissionSettingsExpanded = false
            } else {
                val constraintSet = ConstraintSet()
                constraintSet.clone(requireView().findViewById<ConstraintLayout>(R.id.rootConstraintLayout))
                constraintSet.clear(R.id.missionSettingsContainerFF, ConstraintSet.END)
                constraintSet.connect(R.id.missionSettingsContainerFF, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)

                animateConstraintUpdate(constraintSet, requireView().findViewById(R.id.rootConstraintLayout))
                isMissionSettingsExpanded = true
            }
        }
        requireView().findViewById<ImageView>(R.id.ivMapStyleChange).setOnClickListener {
            // Cycles streets → outdoors → satellite → streets; a null URI (map or style not ready)
            // or any other style also goes to streets, and setMapStyle then does nothing without a
            // loaded style.
            val currentMapboxStyle = weakMapboxMap?.get()?.style?.uri
            val targetMapStyle = when (currentMapboxStyle) {
                Style.MAPBOX_STREETS -> Style.OUTDOORS
                Style.OUTDOORS -> Style.SATELLITE
                else -> Style.MAPBOX_STREETS
            }
            setMapStyle(targetMapStyle)
        }

        // When hidden, the view is shown again in its last status, passing true so the video
        // listener is re-attached; any other status only clears the hidden flag. When visible, it
        // is hidden and the listener removed.
        requireView().findViewById<ImageButton>(R.id.ibDroneCamera).setOnClickListener {
            if (requireView().findViewById<DroneCameraView>(R.id.droneCameraViewFF).isHidden) {
                when(requireView().findViewById<DroneCameraView>(R.id.droneCameraViewFF).status) {
                    DroneCameraStatus.WINDOWED -> {
                        setCameraViewWindowed(true)
                    }
                    DroneCameraStatus.FULLSCREEN -> {
                        setCameraViewFullScreen(true)
                    }
                    else -> {}
                }
                requireView().findViewById<DroneCameraView>(R.id.droneCameraViewFF).isHidden = false
            } else {
                setCameraViewHidden()
                requireView().findViewById<DroneCameraView>(R.id.droneCameraViewFF).isHidden = true
            }
        }
        // Tapping the feed swaps windowed and full screen; false is passed because the video
        // listener is already attached while the view is showing.
        requireView().findViewById<DroneCameraView>(R.id.droneCameraViewFF).setOnClickListener {
            when(requireView().findViewById<DroneCameraView>(R.id.droneCameraViewFF).status) {
                DroneCameraStatus.WINDOWED -> {
                    setCameraViewFullScreen(false)
                }
                DroneCameraStatus.FULLSCREEN -> {
                    setCameraViewWindowed(false)
                }
                else -> {}
            }
        }

        // Free flight mission control
        requireView().findViewById<FreeFlightMissionControl>(R.id.freeFlightControl).setOnDimensionSwitchListener(object: OnDimensionSwitchListener {
            override fun onDimensionSwitch(dimensionType: FreeFlightContract.DimensionType, value: Double) {
                presenter.setActiveDimensionType(dimensionType, value)
            }
        })
        requireView().findViewById<FreeFlightMissionControl>(R.id.freeFlightControl).setOnValueChangedListener(object: OnValueChangedListener {
            override fun onValueChanged(value: Double) {
                presenter.updateSelectedValue(value)
            }
        })
        // Returns true when the billing preference says the user is subscribed; otherwise opens
        // the subscription chooser and returns false. The activity must be a BillingActivity.
        requireView().findViewById<FreeFlightMissionControl>(R.id.freeFlightControl).setSubscriptionCheckFunction {
            if ((activity as BillingActivity).getSubscribeValueFromPref()) {
                true
            } else {
                if (subscriptionChooserDialog == null) {
                    subscriptionChooserDialog = PaymentSubscriptionDialog(globalBus)
                }
                subscriptionChooserDialog!!.show(requireActivity().supportFragmentManager, "SubscriptionChooserDialog")
                false
            }
        }
        requireView().findViewById<FreeFlightMissionControl>(R.id.freeFlightControl).setOnStartStopRecording(object: OnStartStopRecording {
            // Turns on drone following and starts a timer that runs at once and then every 1200
            // ms, each run posting a recentre to the main thread.
            override fun onStart(dimensionType: FreeFlightContract.DimensionType, value: Double) {
                cameraFollowDrone = true
                presenter.startRecording(value)
                recordingTimer = Timer()
                recordingTimer!!.schedule(RecordingStartTask(this@FreeFlightScreen), 0L, 1200L)
            }

            override fun onStop() {
                cameraFollowDrone = false
                presenter.stopRecording()
                // A cancelled java.util.Timer cannot be scheduled again, which is why each
                // recording start creates a new Timer.
                recordingTimer?.cancel()
            }
        })
    }

    override fun onStart() {
        super.onStart()
        requireView().findViewById<MapView>(R.id.mapView).onStart()
        // Keeps the display awake while the screen is started; onStop clears the flag again.
        setKeepScreenOn(true)
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<MapView>(R.id.mapView).onResume()

        // The presenter is re-subscribed on every resume, then given the control's current
        // dimension type and value so its state matches the UI after a pause.
        presenter.onSubscribe(this)
        presenter.setActiveDimensionType(
            requireView().findViewById<FreeFlightMissionControl>(R.id.freeFlightControl).getActiveDimensionType(),
            requireView().findViewById<FreeFlightMissionControl>(R.id.freeFlightControl).getCurrentValue()
        )
        // On the first resume the delayed setup in onMapReady has not run yet, so the consumer is
        // started there instead of here.
        if (cameraSettingsInitialized) {
            presenter.startMissionSettingsConsumer(requireView().findViewById<MissionSettingsContainer>(
                R.id.missionSettingsContainerFF).cameraSettingsView)
        }
    }

    override fun onPause() {
        super.onPause()
        // Unsubscribed before the MapView pauses, so presenter updates stop before the map does.
        presenter.onUnsubscribe()

        requireView().findViewById<MapView>(R.id.mapView).onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // State can be saved when no view exists or the MapView is already destroyed; both are
        // checked before forwarding.
        if (view?.findViewById<MapView>(R.id.mapView) != null &&!requireView().findViewById<MapView>(R.id.mapView).isDestroyed) {
            requireView().findViewById<MapView>(R.id.mapView).onSaveInstanceState(outState)
        }
    }

    override fun onStop() {
        super.onStop()
        // Recording is stopped whenever the screen leaves the foreground, not only when the user
        // presses stop.
        presenter.stopRecording()

        setKeepScreenOn(false)
        requireView().findViewById<MapView>(R.id.mapView).onStop()

        // Dismissed on stop so the dialog does not stay on screen after the fragment leaves the
        // foreground; the state is already saved by then, so its loss is allowed.
        val subscriptionChooserDialogVisible = subscriptionChooserDialog?.dialog?.isShowing == true
        if (subscriptionChooserDialogVisible){
            subscriptionChooserDialog?.dismissAllowingStateLoss()
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Same guard as onSaveInstanceState, since this callback can arrive when no live MapView
        // exists.
        if (view?.findViewById<MapView>(R.id.mapView) != null &&!requireView().findViewById<MapView>(R.id.mapView).isDestroyed) {
            requireView().findViewById<MapView>(R.id.mapView).onLowMemory()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        requireView().findViewById<MapView>(R.id.mapView).onDestroy()
        // The delayed camera move and settings setup of onMapReady, the camera follow timer and
        // the drone camera's video listener go with the view.
        mainHandler.removeCallbacksAndMessages(null)
        cameraFollowDrone = false
        recordingTimer?.cancel()
        VideoFeeder.getInstance()?.primaryVideoFeed?.removeVideoDataListener(
            requireView().findViewById<DroneCameraView>(R.id.droneCameraViewFF).getVideoDataListener())

        // Dropping the reference makes moveCameraToLocation and setMapStyle do nothing until a new
        // map is ready.
        weakMapboxMap = null
    }

    override fun onMapReady(mapboxMap: MapboxMap) {
        weakMapboxMap = WeakReference(mapboxMap)
        // Tilt is disabled so the map stays a flat top-down view.
        mapboxMap.uiSettings.isTiltGesturesEnabled = false
        // Set handler for moving the map camera
        mapboxMap.addOnMoveListener(object : MapboxMap.OnMoveListener {
            // A user pan cancels the follow timer so the next timed recentre does not pull the map
            // back mid-gesture.
            override fun onMoveBegin(detector: MoveGestureDetector) {
                recordingTimer?.cancel()
            }

            override fun onMove(detector: MoveGestureDetector) {}

            // After the pan, following resumes with a new timer only if recording is still on.
            override fun onMoveEnd(detector: MoveGestureDetector) {
                if (cameraFollowDrone) {
                    recordingTimer = Timer()
                    recordingTimer!!.schedule(MoveEndTask(this@FreeFlightScreen), 0L, 1200L)
                }
            }
        })
        // Set handler for zooming the map
        mapboxMap.addOnScaleListener(object: MapboxMap.OnScaleListener {
            override fun onScaleEnd(detector: StandardScaleGestureDetector) {
                // When scaling ends, update the zoom level
                zoomLevel = mapboxMap.cameraPosition.zoom
            }

            override fun onScale(detector: StandardScaleGestureDetector) {}

            override fun onScaleBegin(detector: StandardScaleGestureDetector) {}
        })

        // Set map style from preferences
        val targetMapStyle = when (appSettings.mapType) {
            AppSettings.MAP_TYPE.NORMAL -> {
                Style.MAPBOX_STREETS
            }
            AppSettings.MAP_TYPE.OUTDOORS -> {
                Style.OUTDOORS
            }
            else -> {
                Style.SATELLITE
            }
        }

        mapboxMap.setStyle(targetMapStyle, object : Style.OnStyleLoaded {
            override fun onStyleLoaded(style: Style) {
                // The location component can only be activated with a loaded style, so it is set
                // up inside this callback.
                val locationComponent = mapboxMap.locationComponent
                // Activate with a built LocationComponentActivationOptions object
                locationComponent.activateLocationComponent(
                    LocationComponentActivationOptions.Builder(requireContext(), style).build()
                )
                // Enable to make component visible
                locationComponent.isLocationComponentEnabled = true
                this@FreeFlightScreen.locationComponent = locationComponent
                // The same source id is added again in setMapStyle, since each new style starts
                // without it.
                style.addSource(GeoJsonSource("source-id"))
                // Icons belong to a Style, so they are added after every style load here and in
                // setMapStyle.
                addIconsToMap(style)

                // Set Mapbox map into presenter for handling
                presenter.onMapboxReady(
                    WeakReference(requireView().findViewById<MapView>(R.id.mapView)),
                    WeakReference(mapboxMap)
                )

                // Move map to current location after a short delay
                mainHandler.postDelayed(moveCameraToLocation, 500)
                // Initialize the mission settings
                mainHandler.postDelayed({
                    // Runs 2300 ms after the style loads; onDestroyView removes it if the view
                    // goes first.
                    requireView().findViewById<MissionSettingsContainer>(R.id.missionSettingsContainerFF).initialize()
                    // The settings button appears only after initialize() has run, so the panel
                    // cannot be opened before it is ready.
                    requireView().findViewById<ToggleableButton>(R.id.btnMissionSettingsFF).visibility = View.VISIBLE
                    // Set presenter up to start listening to camera settings
                    presenter.startMissionSettingsConsumer(requireView().findViewById<MissionSettingsContainer>(
                        R.id.missionSettingsContainerFF).cameraSettingsView)
                    cameraSettingsInitialized = true
                }, 2300L)
            }
        })
    }

    /**
     * Targets the drone if its position is known, otherwise the phone's last known location,
     * otherwise nothing, always at zoomLevel. For example, a drone at 46.05, 14.50 with no pinch
     * yet animates there at zoom 16.0.
     */
    val moveCameraToLocation = Runnable { // Zoom to current position
        var targetCameraPosition: CameraPosition? = null
        if (droneLocation != null) {
            targetCameraPosition = CameraPosition.Builder()
                .target(
                    LatLng(
                        droneLocation!!.latitude,
                        droneLocation!!.longitude
                    )
                )
                .zoom(zoomLevel)
                .build()
        } else if (locationComponent != null) {
            val currLocation = locationComponent!!.lastKnownLocation
            if (currLocation != null) {
                targetCameraPosition = CameraPosition.Builder()
                    .target(
                        LatLng(
                            currLocation.latitude,
                            currLocation.longitude
                        )
                    )
                    .zoom(zoomLevel)
                    .build()
            }
        }
        // Skips the move when no target was found or the map is not set or has been released.
        if (targetCameraPosition != null && weakMapboxMap != null && weakMapboxMap!!.get() != null) {
            weakMapboxMap!!.get()!!.animateCamera(
                CameraUpdateFactory.newCameraPosition(targetCameraPosition)
            )
        }
    }

    /**
     * Swaps the map style while keeping drawn features. Layers are detached and the source cleared
     * on the old style, then in the new style's callback a fresh source and the icons are added,
     * the source is handed to featureCollector, layers are re-attached and everything is redrawn.
     * The icon then shows the next style in the cycle.
     */
    private fun setMapStyle(targetMapStyle: String) {
        weakMapboxMap?.get()?.let { map ->
            map.style?.let {
                presenter.detachLayers(it)
                featureCollector.clearSource(false)
                // Replace the current style
                map.setStyle(targetMapStyle) {
                    // Add new data source
                    val dataSource = GeoJsonSource("source-id")
                    it.addSource(dataSource)
                    addIconsToMap(it)
                    featureCollector.setGeoJsonSource(dataSource, false)
                    presenter.reAttachLayers(it)
                    featureCollector.redraw()

                    // Set appropriate image
                    when (targetMapStyle) {
                        // The button image always shows the style the next tap switches to; after
                        // switching to streets it shows outdoors.
                        Style.MAPBOX_STREETS -> {
                            requireView().findViewById<ImageView>(R.id.ivMapStyleChange)
                                .setImageResource(R.drawable.ic_map_style_outdoors)
                        }
                        Style.OUTDOORS -> {
                            requireView().findViewById<ImageView>(R.id.ivMapStyleChange)
                                .setImageResource(R.drawable.ic_map_style_satellite)
                        }
                        else -> {
                            requireView().findViewById<ImageView>(R.id.ivMapStyleChange)
                                .setImageResource(R.drawable.ic_map_style_streets)
                        }
                    }
                }
            }
        }
    }

    /**
     * The three images are registered under fixed names on the given style, so they must be added
     * again after each style change.
     */
    private fun addIconsToMap(style: Style) {
        // Add drone, home point and photo capture icons
        style.addImage("drone-image", getBitmapFromVectorDrawable(R.drawable.ic_drone))
        style.addImage("drone-home-point-image", getBitmapFromVectorDrawable(R.drawable.ic_homepoint))
        style.addImage("drone-camera-capture-image", getBitmapFromVectorDrawable(R.drawable.ic_photo_captured))
    }

    /**
     * GONE hides the message; each other status shows its matching string.
     */
    override fun setInfoMessageStatus(status: FreeFlightContract.InfoMessageStatus) {
        var stringToUse: Int? = null

        when (status) {
            FreeFlightContract.InfoMessageStatus.GONE -> {
                stringToUse = null
            }
            FreeFlightContract.InfoMessageStatus.CONNECT_DRONE -> {
                stringToUse = R.string.free_flight_warning_drone_not_connected
            }
            FreeFlightContract.InfoMessageStatus.POSITION_INFO -> {
                stringToUse = R.string.free_flight_info_position_type
            }
            FreeFlightContract.InfoMessageStatus.TIME_INFO -> {
                stringToUse = R.string.free_flight_info_time_type
            }
        }

        if(stringToUse != null) {
            requireView().findViewById<TextView>(R.id.tvInfoMessage).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvInfoMessage).text = requireContext().getString(stringToUse)
        } else {
            requireView().findViewById<TextView>(R.id.tvInfoMessage).visibility = View.GONE
        }
    }

    override fun getDroneStatusBar(): DroneStatusBar {
        return requireView().findViewById(R.id.droneStatusBarFF)
    }

    /**
     * Hiding also detaches the video feed. INVISIBLE keeps the button's layout space, so
     * neighbouring views do not shift.
     */
    override fun setDroneCameraVisibility(isVisible: Boolean) {
        if (isVisible) {
            requireView().findViewById<ImageButton>(R.id.ibDroneCamera).visibility = View.VISIBLE
        } else {
            setCameraViewHidden()
            requireView().findViewById<ImageButton>(R.id.ibDroneCamera).visibility = View.INVISIBLE
        }
    }

    /**
     * Stores the latest drone position, which moveCameraToLocation reads on each timed or manual
     * recentre.
     */
    override fun setDronePosition(position: LocationCoordinate3D) {
        val moveToLocation = droneLocation != null && droneLocation == position
        droneLocation = position
        if (moveToLocation && cameraFollowDrone) {
            mainHandler.post(moveCameraToLocation)
        }
    }

    /**
     * After this, recentring falls back to the phone's last known location.
     */
    override fun removeDronePosition() {
        droneLocation = null
    }

    /**
     * Forwards camera readings from the presenter to the info overlay; the setters below do the
     * same for each value.
     */
    override fun resetCameraViewInfo() {
        requireView().findViewById<CameraInfoView>(R.id.cameraInfoView).setDefaultUI()
    }

    override fun setCameraIso(iso: SettingsDefinitions.ISO) {
        requireView().findViewById<CameraInfoView>(R.id.cameraInfoView).setIso(iso)
    }

    override fun setCameraShutterSpeed(shutterSpeed: SettingsDefinitions.ShutterSpeed) {
        requireView().findViewById<CameraInfoView>(R.id.cameraInfoView).setShutterSpeed(shutterSpeed)
    }

    override fun setCameraAperture(aperture: SettingsDefinitions.Aperture) {
        requireView().findViewById<CameraInfoView>(R.id.cameraInfoView).setAperture(aperture)
    }

    override fun setCameraWhiteBalance(whiteBalance: SettingsDefinitions.WhiteBalancePreset) {
        requireView().findViewById<CameraInfoView>(R.id.cameraInfoView).setWhiteBalance(whiteBalance)
    }

    override fun setCameraCapacity(capacity: Long) {
        requireView().findViewById<CameraInfoView>(R.id.cameraInfoView).setCapacity(capacity)
    }

    override fun getSettingsContainer(): MissionSettingsContainer {
        return requireView().findViewById(R.id.missionSettingsContainerFF)
    }

    override fun setDroneConnectionStatus(connected: Boolean) {
        isDroneConnected = connected
        requireView().findViewById<FreeFlightMissionControl>(R.id.freeFlightControl).setDroneConnectionStatus(connected)
    }

    /**
     * Hands the chosen subscription to the host, which must be a BillingActivity.
     */
    override fun activateSubscription(subscriptionType: BillingActivity.Companion.SubscriptionType) {
        (activity as BillingActivity).subscribe(subscriptionType)
    }

    /**
     * Mapbox style images take a Bitmap, so the drawable is drawn at its intrinsic size onto a
     * fresh ARGB_8888 bitmap; a missing drawable id throws on the !! dereference.
     */
    private fun getBitmapFromVectorDrawable(drawableId: Int): Bitmap {
        val drawable = ContextCompat.getDrawable(requireContext(), drawableId)!!

        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        // Bounds fill the canvas; without them the drawable would draw at zero size and leave the
        // bitmap empty.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)

        return bitmap
    }

    /**
     * Pins the feed above boundaryCameraBottom and between boundaryCameraStart and the parent's
     * end. startFeed attaches the video listener only when coming back from hidden, and the status
     * is set last so later taps read it.
     */
    private fun setCameraViewWindowed(startFeed: Boolean) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(requireView().findViewById<ConstraintLayout>(R.id.rootConstraintLayout))
        constraintSet.connect(R.id.droneCameraViewFF, ConstraintSet.BOTTOM, R.id.boundaryCameraBottom, ConstraintSet.TOP)
        constraintSet.connect(R.id.droneCameraViewFF, ConstraintSet.START, R.id.boundaryCameraStart, ConstraintSet.END)
        constraintSet.connect(R.id.droneCameraViewFF, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        constraintSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.rootConstraintLayout))
        requireView().findViewById<DroneCameraView>(R.id.droneCameraViewFF).visibility = View.VISIBLE
        if (startFeed) {
            VideoFeeder.getInstance()?.primaryVideoFeed?.addVideoDataListener(
                requireView().findViewById<DroneCameraView>(R.id.droneCameraViewFF).getVideoDataListener())
        }
        requireView().findViewById<DroneCameraView>(R.id.droneCameraViewFF).setStatus(DroneCameraStatus.WINDOWED)
    }

    /**
     * Pins the feed to the parent's bottom, start and end; startFeed works as in
     * setCameraViewWindowed.
     */
    private fun setCameraViewFullScreen(startFeed: Boolean) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(requireView().findViewById<ConstraintLayout>(R.id.rootConstraintLayout))
        constraintSet.connect(R.id.droneCameraViewFF, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        constraintSet.connect(R.id.droneCameraViewFF, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        constraintSet.connect(R.id.droneCameraViewFF, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        constraintSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.rootConstraintLayout))
        requireView().findViewById<DroneCameraView>(R.id.droneCameraViewFF).visibility = View.VISIBLE
        if (startFeed) {
            VideoFeeder.getInstance()?.primaryVideoFeed?.addVideoDataListener(
                requireView().findViewById<DroneCameraView>(R.id.droneCameraViewFF).getVideoDataListener())
        }
        requireView().findViewById<DroneCameraView>(R.id.droneCameraViewFF).setStatus(DroneCameraStatus.FULLSCREEN)
    }

    /**
     * Tying START to the parent's END puts the view past the right edge; it is also set GONE and
     * its video listener removed. Its status is left as it was, so the camera button can restore
     * that layout.
     */
    private fun setCameraViewHidden() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(requireView().findViewById<ConstraintLayout>(R.id.rootConstraintLayout))
        constraintSet.connect(R.id.droneCameraViewFF, ConstraintSet.BOTTOM, R.id.boundaryCameraBottomHidden, ConstraintSet.BOTTOM)
        constraintSet.connect(R.id.droneCameraViewFF, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.END)
        constraintSet.connect(R.id.droneCameraViewFF, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        constraintSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.rootConstraintLayout))
        requireView().findViewById<DroneCameraView>(R.id.droneCameraViewFF).visibility = View.GONE
        VideoFeeder.getInstance()?.primaryVideoFeed?.removeVideoDataListener(
            requireView().findViewById<DroneCameraView>(R.id.droneCameraViewFF).getVideoDataListener())
    }

    /**
     * ChangeBounds animates the bounds change over 520 ms with ease-in and ease-out.
     */
    private fun animateConstraintUpdate(constraintSet: ConstraintSet, rootConstraintLayout: ConstraintLayout) {
        constraintSet.applyTo(rootConstraintLayout)
        val transition = ChangeBounds()
        transition.interpolator = AccelerateDecelerateInterpolator()
        transition.duration = 520
        TransitionManager.beginDelayedTransition(rootConstraintLayout, transition)
    }

    /**
     * With no attached activity the safe calls leave the flag untouched.
     */
    private fun setKeepScreenOn(enable: Boolean) {
        if (enable) {
            activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}
