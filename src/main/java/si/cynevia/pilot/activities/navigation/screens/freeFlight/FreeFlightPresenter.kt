/*
 * Drives the free-flight screen by turning DJI bus events about connection, telemetry, camera
 * settings and storage into view updates, and by asking the drone for photos while recording.
 * onSubscribe attaches the view, the DJI and global bus listeners, and the status-bar and map
 * handlers; onUnsubscribe detaches them. Connection state, recording state, the active mode and
 * the spacing value dimensionDelta are shared between the event handler and the setters the view
 * calls. In time mode a java.util.Timer publishes a capture every dimensionDelta seconds. In
 * position mode each telemetry fix adds the straight-line ECEF distance from the previous fix, and
 * a capture is published whenever the running sum reaches dimensionDelta.
 */
package si.cynevia.pilot.activities.navigation.screens.freeFlight

import android.util.Log

import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource

import dji.common.camera.SettingsDefinitions
import dji.common.flightcontroller.LocationCoordinate3D

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

import si.cynevia.pilot.bus.dji.DjiBus
import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent
import si.cynevia.pilot.bus.dji.events.aircraft.DjiDroneConnectedEvent
import si.cynevia.pilot.bus.dji.events.aircraft.DjiDroneDisconnectedEvent
import si.cynevia.pilot.bus.dji.events.aircraft.DjiFlightControllerStateUpdateEvent
import si.cynevia.pilot.bus.dji.events.aircraft.DjiStorageStateEvent
import si.cynevia.pilot.bus.dji.events.aircraft.DroneInfoResultEvent
import si.cynevia.pilot.bus.dji.events.aircraft.GetBasicDroneInfoEvent
import si.cynevia.pilot.bus.dji.events.camera.CameraInfoResultEvent
import si.cynevia.pilot.bus.dji.events.camera.CameraModeSetFailedEvent
import si.cynevia.pilot.bus.dji.events.camera.CameraModeSetSuccessfulEvent
import si.cynevia.pilot.bus.dji.events.camera.CaptureCameraImageEvent
import si.cynevia.pilot.bus.dji.events.camera.SetCameraModeEvent
import si.cynevia.pilot.bus.global.GlobalBus
import si.cynevia.pilot.bus.global.events.GlobalCommunicationEvent
import si.cynevia.pilot.bus.global.events.SubscriptionOptionSelected
import si.cynevia.pilot.bus.mapbox.MapboxBus
import si.cynevia.pilot.droneStatusBar.DroneStatusBarHandler
import si.cynevia.pilot.missionEditor.FeatureCollector
import si.cynevia.pilot.missionEditor.drone.DroneMapboxHandler
import si.cynevia.pilot.missionSettings.CameraSettingsFragment
import si.cynevia.pilot.missionSettings.MissionCameraSettingsConsumer

/**
 * The view has to call onSubscribe before any bus event reaches this presenter, because both bus
 * subscriptions exist only between onSubscribe and onUnsubscribe.
 */
class FreeFlightPresenter(private val featureCollector: FeatureCollector, private val djiBus: DjiBus, private val globalBus: GlobalBus): FreeFlightContract.Presenter{

    // Views
    private var compositeDisposable: CompositeDisposable? = null
    /**
     * Null while detached. Every view call goes through ?., so setters called in that time change
     * state but show nothing.
     */
    private var freeFlightScreen: FreeFlightContract.View? = null

    // Connectors
    private val mapboxCommunicationBus = MapboxBus()
    /**
     * Gets its own map bus plus the shared DJI bus and feature collector. It is started in
     * onSubscribe, stopped in onUnsubscribe, and the map lifecycle callbacks below forward to it.
     */
    private val droneMapboxHandler = DroneMapboxHandler(mapboxCommunicationBus, djiBus, featureCollector)
    private val droneStatusBarHandler = DroneStatusBarHandler(djiBus)
    /**
     * Started only from startMissionSettingsConsumer but stopped on every onUnsubscribe.
     */
    private val missionCameraSettingsConsumer = MissionCameraSettingsConsumer(djiBus)

    // Used for calculating the position drone needs to be in to take the picture
    private var lastPosition: LocationCoordinate3D? = null
    /**
     * Metres travelled in position mode since the last capture. After a capture only
     * dimensionDelta is subtracted, so any surplus carries over to the next photo.
     */
    private var positionSum = 0.0

    private var cameraReady: Boolean = false
    /**
     * True from startRecording until stopRecording. It gates distance counting, timer restarts and
     * whether the mode hint is shown.
     */
    private var recording: Boolean = false
    /**
     * Set by DroneInfoResultEvent and the connect and disconnect events. While it is false,
     * setActiveDimensionType only stores values and shows the connect hint, and
     * updateSelectedValue only stores the value.
     */
    private var isConnected: Boolean = false
    /**
     * Photo spacing: metres in position mode, seconds in time mode. It is null before the first
     * value and after stopRecording, and the distance branch does nothing while it is null.
     */
    private var dimensionDelta: Double? = null
    /**
     * Holds the one live timer. activatePictureTimer cancels the previous timer before replacing
     * it, so captures never run on two schedules.
     */
    private var pictureTimer: Timer? = null

    /**
     * Starts in position mode, so a drone that connects before the user picks a mode shows the
     * position hint.
     */
    private var activeDimensionType: FreeFlightContract.DimensionType = FreeFlightContract.DimensionType.TYPE_POSITION

    // Helpers for converting to ECEF coordinates
    private val equatorialRadius = 6378137.0
    /**
     * WGS84 semi-axes a and b, squared once here for use by calculateN and ecefConversion.
     */
    private val equatorialRadiusSquared = Math.pow(equatorialRadius, 2.0)
    private val polarRadius = 6356752.314245
    private val polarRadiusSquared = Math.pow(polarRadius, 2.0)

    // Interface
    override fun onSubscribe(view: FreeFlightContract.View) {
        this.freeFlightScreen = view
        val compositeDisposable = CompositeDisposable()
        // A new CompositeDisposable is made on each subscribe because a disposed one immediately
        // disposes anything added to it later.
        registerDjiBus(compositeDisposable)
        registerGlobalBus(compositeDisposable)
        this.compositeDisposable = compositeDisposable

        droneStatusBarHandler.onStart(view.getDroneStatusBar())
        droneMapboxHandler.onStart()
        // Published only after the DJI listener is registered, so the DroneInfoResultEvent reply
        // reaches handleDjiEvent and sets the connection status and hint.
        djiBus.publish(GetBasicDroneInfoEvent())
    }

    override fun onUnsubscribe() {
        droneStatusBarHandler.onStop()
        droneMapboxHandler.onStop()
        missionCameraSettingsConsumer.onStop()
        // Ends both bus listeners, so no event handler runs after the view reference is cleared
        // below.
        compositeDisposable?.dispose()

        this.freeFlightScreen = null
        // Recording and position state stay; the picture timer stops with the view, and onResume's
        // setActiveDimensionType starts it again while recording.
        pictureTimer?.cancel()
        cameraReady = false
    }

    override fun onMapboxReady(
        weakMapView: WeakReference<MapView>,
        weakMapboxMap: WeakReference<MapboxMap>
    ) {
        val style = weakMapboxMap.get()?.style
        // If the style has no GeoJSON source with this id, or the map has already been collected,
        // the feature collector is not rebound. The drone handler is still initialised either way.
        val lineLayerSource = style?.getSource("source-id") as GeoJsonSource?
        if (lineLayerSource != null) {
            featureCollector.setGeoJsonSource(lineLayerSource, true)
        }

        droneMapboxHandler.handleMapboxInitialized(weakMapView, weakMapboxMap)
    }

    override fun detachLayers(style: Style) {
        droneMapboxHandler.handleMapboxDetachLayers(style)
    }

    override fun reAttachLayers(style: Style) {
        droneMapboxHandler.handleReAttachLayers(style)
    }

    override fun onMapboxDestroyed() {
        droneMapboxHandler.handleMapboxDestroyed()
    }

    private fun setCameraSingleShot() {
        // Runs on every connect. The reply comes back as CameraModeSetSuccessfulEvent or
        // CameraModeSetFailedEvent, and both are only logged.
        djiBus.publish(SetCameraModeEvent(SettingsDefinitions.ShootPhotoMode.SINGLE))
    }

    private fun registerDjiBus(compositeDisposable: CompositeDisposable) {
        // Events are received on an io thread but delivered on the Android main thread, so
        // handleDjiEvent and its view calls always run on the main thread.
        compositeDisposable.add(djiBus.listen(DjiCommunicationEvent::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object: DisposableObserver<DjiCommunicationEvent>() {
                override fun onComplete() {
                }

                override fun onNext(djiCommunicationEvent: DjiCommunicationEvent) {
                    handleDjiEvent(djiCommunicationEvent)
                }

                override fun onError(e: Throwable) {
                }
            }))
    }

    private fun registerGlobalBus(compositeDisposable: CompositeDisposable) {
        // Only SubscriptionOptionSelected events pass the filter, and the cast narrows the stream
        // type for the observer.
        compositeDisposable.add(globalBus.listen(GlobalCommunicationEvent::class.java)
            .filter { it is SubscriptionOptionSelected }
            .cast(SubscriptionOptionSelected::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object: DisposableObserver<SubscriptionOptionSelected>() {
                override fun onComplete() {
                }

                override fun onNext(subscriptionOptionSelected: SubscriptionOptionSelected) {
                    freeFlightScreen?.activateSubscription(subscriptionOptionSelected.subscriptionType)
                }

                override fun onError(e: Throwable) {
                }
            }))
    }

    private fun handleDjiEvent(djiCommunicationEvent: DjiCommunicationEvent) {
        when(djiCommunicationEvent) {
            // Drone connection confirmation message
            is DroneInfoResultEvent -> {
                // Does the same as the DjiDroneConnectedEvent branch. The mode hint is left hidden
                // while recording.
                if(djiCommunicationEvent.isConnected) {
                    isConnected = true
                    freeFlightScreen?.setDroneCameraVisibility(true)

                    setCameraSingleShot()

                    if(!recording) {
                        freeFlightScreen?.setInfoMessageStatus(if(activeDimensionType == FreeFlightContract.DimensionType.TYPE_POSITION)
                            FreeFlightContract.InfoMessageStatus.POSITION_INFO else FreeFlightContract.InfoMessageStatus.TIME_INFO)
                    }

                    freeFlightScreen?.setDroneConnectionStatus(true)
                }
                else {
                    // Unlike DjiDroneDisconnectedEvent, this branch leaves the drone marker and
                    // camera visibility as they are.
                    isConnected = false
                    freeFlightScreen?.resetCameraViewInfo()
                    freeFlightScreen?.setInfoMessageStatus(FreeFlightContract.InfoMessageStatus.CONNECT_DRONE)

                    freeFlightScreen?.setDroneConnectionStatus(false)
                }
            }
            is DjiDroneConnectedEvent -> {
                freeFlightScreen?.setDroneCameraVisibility(true)

                isConnected = true
                setCameraSingleShot()

                if(!recording)
                    freeFlightScreen?.setInfoMessageStatus(if(activeDimensionType == FreeFlightContract.DimensionType.TYPE_POSITION)
                        FreeFlightContract.InfoMessageStatus.POSITION_INFO else FreeFlightContract.InfoMessageStatus.TIME_INFO)

                freeFlightScreen?.setDroneConnectionStatus(true)
            }
            is CameraModeSetFailedEvent -> {
                Log.d("DJI", "Camera mode failed with ${djiCommunicationEvent.description}")
            }
            is CameraModeSetSuccessfulEvent -> {
                Log.d("DJI", "Camera mode was successful")
            }
            // Update drone position
            is DjiFlightControllerStateUpdateEvent -> {
                freeFlightScreen?.apply {
                    // The flight controller reports NaN coordinates when there is no fix, and such
                    // a point cannot be placed on the map nor counted in the distance below.
                    if(!djiCommunicationEvent.djiFlightControllerState.location.latitude.isNaN())
                        setDronePosition(djiCommunicationEvent.djiFlightControllerState.location)

                    setDroneCameraVisibility(true)
                }

                if(activeDimensionType == FreeFlightContract.DimensionType.TYPE_POSITION && dimensionDelta != null && recording
                    && !djiCommunicationEvent.djiFlightControllerState.location.latitude.isNaN()) {
                    val newPosition = djiCommunicationEvent.djiFlightControllerState.location

                    // The first valid fix after a reset only becomes the reference point, because
                    // a distance needs two fixes. The return also leaves handleDjiEvent.
                    if (lastPosition == null) {
                        lastPosition = newPosition
                        return
                    }

                    // Both ends go through the same ECEF conversion, so the distance includes
                    // altitude change and is in metres.
                    val oldEcefPosition: List<Double> = ecefConversion(lastPosition!!)
                    val newEcefPosition: List<Double> = ecefConversion(newPosition)

                    // Sqrt of sum of squares of dx, dy, dz difference
                    val positionDifference: Double = sqrt(
                        (newEcefPosition.get(0) - oldEcefPosition.get(0)).pow(2) +
                                (newEcefPosition.get(1) - oldEcefPosition.get(1)).pow(2) +
                                (newEcefPosition.get(2) - oldEcefPosition.get(2)).pow(2)
                    )

                    positionSum += positionDifference
                    // Remember the last position
                    lastPosition = newPosition

                    // At most one capture per fix. For example, with delta 10 and fixes 4 m apart,
                    // the sums are 4, 8 and then 12, which captures and leaves 2. The sums then go
                    // 6 and 10, which captures and leaves 0.
                    if (positionSum >= dimensionDelta!!) {
                        djiBus.publish(CaptureCameraImageEvent())

                        positionSum -= dimensionDelta!!
                    }
                }
            }
            // Get notified when drone disconnects
            is DjiDroneDisconnectedEvent -> {
                freeFlightScreen?.apply {
                    // Clears the marker and camera info so that no stale position or settings stay
                    // on screen after a disconnect.
                    removeDronePosition()
                    setDroneCameraVisibility(false)
                    resetCameraViewInfo()
                }

                isConnected = false
                freeFlightScreen?.setInfoMessageStatus(FreeFlightContract.InfoMessageStatus.CONNECT_DRONE)
                freeFlightScreen?.setDroneConnectionStatus(false)
            }
            // Get updates about the camera settings and the photos remaining on the drone
            is CameraInfoResultEvent -> {
                freeFlightScreen?.apply {
                    // Missing values fall back to fixed defaults (ISO and shutter AUTO, aperture
                    // F_5, white balance AUTO), so the view never receives null.
                    setCameraIso(djiCommunicationEvent.currentIso ?: SettingsDefinitions.ISO.AUTO)
                    setCameraShutterSpeed(djiCommunicationEvent.currentShutterSpeed ?: SettingsDefinitions.ShutterSpeed.AUTO)
                    setCameraAperture(djiCommunicationEvent.currentAperture ?: SettingsDefinitions.Aperture.F_5)
                    setCameraWhiteBalance(djiCommunicationEvent.currentWhiteBalance ?: SettingsDefinitions.WhiteBalancePreset.AUTO)
                }

                freeFlightScreen?.setCameraCapacity(djiCommunicationEvent.availableCaptureCount)
            }
            is DjiStorageStateEvent -> {
                // Storage updates only refresh the remaining photo count.
                freeFlightScreen?.setCameraCapacity(djiCommunicationEvent.availableCaptureCount)
            }
        }
    }

    /**
     * Called when the user switches between position and time mode. initialValue becomes the new
     * spacing.
     */
    override fun setActiveDimensionType(dimensionType: FreeFlightContract.DimensionType, initialValue: Double) {
        val previousActiveDimensionType = activeDimensionType
        activeDimensionType = dimensionType

        // The accumulated distance and its reference point are reset on every type change, so
        // leftover metres or a stale position from the previous setting never trigger an early
        // photo.
        positionSum = 0.0
        lastPosition = null
        dimensionDelta = initialValue

        if(!isConnected) {
            freeFlightScreen?.setInfoMessageStatus(FreeFlightContract.InfoMessageStatus.CONNECT_DRONE)
            return
        }

        // When not recording, only the hint is refreshed. During recording the hint stays hidden,
        // time mode (re)starts its timer with the new interval, and switching to position mode
        // takes a photo at once.
        if(!recording) {
            freeFlightScreen?.setInfoMessageStatus(if(activeDimensionType == FreeFlightContract.DimensionType.TYPE_POSITION)
                FreeFlightContract.InfoMessageStatus.POSITION_INFO else FreeFlightContract.InfoMessageStatus.TIME_INFO)
            return
        }

        freeFlightScreen?.setInfoMessageStatus(FreeFlightContract.InfoMessageStatus.GONE)

        // Time mode restarts the timer even when the type is unchanged, so the new interval takes
        // effect. Re-selecting position mode while already in it neither cancels anything nor
        // captures; only the cleared sum and reference point take effect.
        if(activeDimensionType == FreeFlightContract.DimensionType.TYPE_TIME) {
            activatePictureTimer()
        }
        else if(activeDimensionType != previousActiveDimensionType) {
            pictureTimer?.cancel()

            djiBus.publish(CaptureCameraImageEvent())
        }
    }

    /**
     * Stores the value in any state. In position mode the existing positionSum is checked against
     * the new delta at the next fix. For example, a sum of 7 with the delta lowered from 10 to 5
     * captures at the next fix.
     */
    override fun updateSelectedValue(value: Double) {
        dimensionDelta = value

        if(!isConnected || !recording)
            return

        if(activeDimensionType == FreeFlightContract.DimensionType.TYPE_TIME)
            activatePictureTimer()
    }

    override fun startMissionSettingsConsumer(cameraSettingsView: CameraSettingsFragment) {
        missionCameraSettingsConsumer.onStart(cameraSettingsView)
    }

    /**
     * Does not check isConnected. lastPosition is already null here, because it is only set while
     * recording and is cleared by stopRecording and setActiveDimensionType.
     */
    override fun startRecording(value: Double) {
        freeFlightScreen?.setInfoMessageStatus(FreeFlightContract.InfoMessageStatus.GONE)

        recording = true
        positionSum = 0.0
        dimensionDelta = value

        if(activeDimensionType == FreeFlightContract.DimensionType.TYPE_TIME) {
            activatePictureTimer()
        }
        else {
            // Position mode takes its first photo at the starting point at once. Later photos come
            // from the distance sum.
            djiBus.publish(CaptureCameraImageEvent())
        }
    }

    override fun stopRecording() {
        if(isConnected)
            freeFlightScreen?.setInfoMessageStatus(if(activeDimensionType == FreeFlightContract.DimensionType.TYPE_POSITION) FreeFlightContract.InfoMessageStatus.POSITION_INFO else FreeFlightContract.InfoMessageStatus.TIME_INFO)
        else
            freeFlightScreen?.setInfoMessageStatus(FreeFlightContract.InfoMessageStatus.CONNECT_DRONE)

        pictureTimer?.cancel()

        recording = false
        positionSum = 0.0
        // With the spacing cleared, later fixes skip the distance branch until startRecording or
        // setActiveDimensionType sets it again.
        dimensionDelta = null
        lastPosition = null
    }

    /**
     * Requires dimensionDelta to be non-null; every caller sets it first. The task runs on the
     * Timer's own thread, not the main thread.
     */
    private fun activatePictureTimer() {
        pictureTimer?.cancel()

        val newTimer = Timer()

        val timerTask = object: TimerTask() {
            override fun run() {
                djiBus.publish(CaptureCameraImageEvent())
            }
        }

        // A delay of 0 takes a photo immediately. The period truncates seconds before scaling, so
        // 2.7 becomes 2 × 1000 = 2000 ms.
        newTimer.schedule(timerTask, 0, dimensionDelta!!.toLong() * 1000)
        pictureTimer = newTimer
    }

    /**
     * Prime vertical radius of curvature N = a² / sqrt(a²·cos²φ + b²·sin²φ), with φ in radians. At
     * the equator N = a = 6378137. At the pole N = a²/b, about 6399594.
     */
    private fun calculateN(phi: Double) : Double {
        return equatorialRadiusSquared / sqrt(
            (equatorialRadiusSquared * cos(phi).pow(2)) +
                    (polarRadiusSquared * (sin(phi).pow(2)))
        )
    }

    // Converts longitude, latitude and altitude to 3D ellipsoidal coordinates
    private fun ecefConversion(coordinates: LocationCoordinate3D): List<Double> {
        // The inputs are in degrees, but kotlin.math cos and sin take radians.
        val phi: Double = coordinates.latitude * PI /180
        val lambda: Double = coordinates.longitude * PI/180
        val alt: Double = coordinates.altitude.toDouble()

        val n: Double = calculateN(phi)

        // For latitude 0, longitude 0 and altitude 100, x = 6378237, and y and z are 0.
        val i = (n + alt) * cos(phi) * cos(lambda)
        val j: Double = (n+alt) * cos(phi) * sin(lambda)
        // The b²/a² factor on N accounts for flattening along the polar axis. At the equator sin φ
        // is 0, so z is 0.
        val k: Double = (polarRadiusSquared/ equatorialRadiusSquared * n + alt) * sin(phi)

        // Returned in x, y, z order, which the distance code reads by index 0 to 2.
        return listOf(i, j, k)
    }
}
