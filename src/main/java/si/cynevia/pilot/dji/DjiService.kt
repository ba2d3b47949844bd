/*
 * Bridges the DJI mobile SDK and the app's event buses as a bound Android service. Commands arrive
 * as DjiCommunicationEvent objects on djiBus, are observed on the main thread and dispatched to
 * methods that drive the aircraft, camera, gimbal and missions, with results published back to
 * djiBus or globalBus. registerSDK must run first: its onProductConnect stores the Aircraft in
 * baseProduct and attaches listeners that stream flight state, battery, storage, media and signal
 * updates. Missions go uploadMission, then startMission, whose altitude and pitch the flight state
 * listener reads until clearMissionParameters resets them on failure, finish or cancel.
 */
package si.cynevia.pilot.dji

import android.app.Service
import android.content.Intent
import android.os.AsyncTask
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log

import com.mapbox.mapboxsdk.geometry.LatLng

import dji.common.airlink.SignalQualityCallback
import dji.common.battery.BatteryState
import dji.common.camera.SettingsDefinitions
import dji.common.camera.StorageState
import dji.common.camera.WhiteBalance
import dji.common.error.DJIError
import dji.common.error.DJISDKError
import dji.common.flightcontroller.FlightControllerState
import dji.common.flightcontroller.FlightMode
import dji.common.gimbal.Rotation
import dji.common.gimbal.RotationMode
import dji.common.mission.waypoint.Waypoint
import dji.common.mission.waypoint.WaypointMission
import dji.common.mission.waypoint.WaypointMissionDownloadEvent
import dji.common.mission.waypoint.WaypointMissionExecutionEvent
import dji.common.mission.waypoint.WaypointMissionState
import dji.common.mission.waypoint.WaypointMissionUploadEvent
import dji.common.util.CommonCallbacks
import dji.sdk.base.BaseComponent
import dji.sdk.base.BaseProduct
import dji.sdk.camera.Camera
import dji.sdk.media.MediaFile
import dji.sdk.mission.MissionControl
import dji.sdk.mission.timeline.TimelineElement
import dji.sdk.mission.timeline.TimelineEvent
import dji.sdk.mission.waypoint.WaypointMissionOperatorListener
import dji.sdk.products.Aircraft
import dji.sdk.sdkmanager.DJISDKInitEvent
import dji.sdk.sdkmanager.DJISDKManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver

import java.util.concurrent.atomic.AtomicBoolean

import javax.inject.Inject

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.sqrt

import si.cynevia.pilot.PilotApplication
import si.cynevia.pilot.bus.dji.DjiBus
import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent
import si.cynevia.pilot.bus.dji.events.aircraft.CheckCompassErrorResultEvent
import si.cynevia.pilot.bus.dji.events.aircraft.CheckCompassErrorsEvent
import si.cynevia.pilot.bus.dji.events.aircraft.DjiDroneBatteryEvent
import si.cynevia.pilot.bus.dji.events.aircraft.DjiDroneConnectedEvent
import si.cynevia.pilot.bus.dji.events.aircraft.DjiDroneDisconnectedEvent
import si.cynevia.pilot.bus.dji.events.aircraft.DjiDroneUpdateDownlinkSignalQuality
import si.cynevia.pilot.bus.dji.events.aircraft.DjiFlightControllerStateUpdateEvent
import si.cynevia.pilot.bus.dji.events.aircraft.DjiSetCollisionAvoidanceEnabled
import si.cynevia.pilot.bus.dji.events.aircraft.DjiStorageStateEvent
import si.cynevia.pilot.bus.dji.events.aircraft.DroneInfoResultEvent
import si.cynevia.pilot.bus.dji.events.aircraft.DroneReturningHomeLowBattery
import si.cynevia.pilot.bus.dji.events.aircraft.GetBasicDroneInfoEvent
import si.cynevia.pilot.bus.dji.events.aircraft.NoDjiAircraftAvailableEvent
import si.cynevia.pilot.bus.dji.events.camera.AspectRatioSetFailedEvent
import si.cynevia.pilot.bus.dji.events.camera.AspectRatioSetSuccessfulEvent
import si.cynevia.pilot.bus.dji.events.camera.CameraInfoResultEvent
import si.cynevia.pilot.bus.dji.events.camera.CameraModeSetFailedEvent
import si.cynevia.pilot.bus.dji.events.camera.CameraModeSetSuccessfulEvent
import si.cynevia.pilot.bus.dji.events.camera.CaptureCameraImageEvent
import si.cynevia.pilot.bus.dji.events.camera.DjiMediaFileEvent
import si.cynevia.pilot.bus.dji.events.camera.GetCameraInfoEvent
import si.cynevia.pilot.bus.dji.events.camera.GimbalPitchSetFailedEvent
import si.cynevia.pilot.bus.dji.events.camera.GimbalPitchSetSuccessfulEvent
import si.cynevia.pilot.bus.dji.events.camera.SetAspectRatioEvent
import si.cynevia.pilot.bus.dji.events.camera.SetCameraModeEvent
import si.cynevia.pilot.bus.dji.events.camera.SetCameraParametersEvent
import si.cynevia.pilot.bus.dji.events.camera.SetGimbalPitchEvent
import si.cynevia.pilot.bus.dji.events.mission.CancelWaypointMissionEvent
import si.cynevia.pilot.bus.dji.events.mission.MissionFailedToFinishEvent
import si.cynevia.pilot.bus.dji.events.mission.MissionFinishedEvent
import si.cynevia.pilot.bus.dji.events.mission.MissionStartFailedEvent
import si.cynevia.pilot.bus.dji.events.mission.MissionStartedEvent
import si.cynevia.pilot.bus.dji.events.mission.MissionStopFailedEvent
import si.cynevia.pilot.bus.dji.events.mission.MissionStoppedEvent
import si.cynevia.pilot.bus.dji.events.mission.MissionUploadFailedEvent
import si.cynevia.pilot.bus.dji.events.mission.MissionUploadFinishedEvent
import si.cynevia.pilot.bus.dji.events.mission.PauseWaypointMissionEvent
import si.cynevia.pilot.bus.dji.events.mission.ResumeWaypointMissionEvent
import si.cynevia.pilot.bus.dji.events.mission.StartTimelineMissionEvent
import si.cynevia.pilot.bus.dji.events.mission.StartWaypointMissionEvent
import si.cynevia.pilot.bus.dji.events.mission.UploadWaypointMissionEvent
import si.cynevia.pilot.bus.dji.events.sdk.DjiSdkRegistrationFailedEvent
import si.cynevia.pilot.bus.dji.events.sdk.DjiSdkRegistrationSuccessfulEvent
import si.cynevia.pilot.bus.dji.events.sdk.RegisterDjiSdkEvent
import si.cynevia.pilot.bus.global.GlobalBus
import si.cynevia.pilot.bus.global.events.GlobalMessageEvent
import si.cynevia.pilot.dji.module.DjiFlightControllerState
import si.cynevia.pilot.helpers.AppSettings
import si.cynevia.pilot.helpers.CoordinateConverterHelper
import si.cynevia.pilot.helpers.RepeatableTask
import si.cynevia.pilot.missionEditor.distance.DistanceHelper

/**
 * The suppression silences warnings for nested lambdas that reuse the implicit it, as in
 * setCameraParameters and getCameraInfo, where an inner it again names a camera read from
 * baseProduct.
 */
@Suppress("NestedLambdaShadowedImplicitParameter")
class DjiService : Service() {
    /**
     * The one binder handed to every client by onBind; its getService returns this service
     * instance, so bound clients call the public methods directly, not only through the bus.
     */
    private val djiBinder = DjiBinder()
    /**
     * Set by registerSDK when registration begins and cleared only when onRegister reports a
     * failure, so after a successful registration every later registerSDK call on this instance
     * does nothing.
     */
    private val isRegistrationInProgress = AtomicBoolean(false)

    /**
     * The injected fields are filled by mainComponent.inject in onCreate, so they must not be read
     * before onCreate has run.
     */
    @Inject
    lateinit var appSettings: AppSettings

    @Inject
    lateinit var globalBus: GlobalBus

    @Inject
    lateinit var djiBus: DjiBus

    /**
     * Created in onCreate to hold the bus subscription and disposed in onDestroy, which stops any
     * further command dispatch.
     */
    private var compositeDisposable: CompositeDisposable? = null

    /**
     * The connected aircraft, set by onProductConnect and onProductChanged and set to null on
     * disconnect, on destroy or when a connected product is not an Aircraft. Command methods reach
     * it through safe calls, so without an aircraft they do nothing unless they publish a failure
     * of their own.
     */
    var baseProduct: Aircraft? = null
    /**
     * Last SD card capture count from the storage callback, echoed in the info and camera events
     * and reset to 0 in onDestroy.
     */
    var availableCaptureCount: Long = 0
    /**
     * Becomes true only when the start callback reports success, and is cleared by
     * clearMissionParameters; it gates the one-shot gimbal pitch in the flight state listener.
     */
    private var isMissionActive = false

    /**
     * Main-looper handler created in onCreate and used only to debounce the connection broadcast
     * in notifyStatusChange.
     */
    private var mHandler: Handler? = null

    /**
     * Drives the repeated upload attempts in uploadMission; it is stopped on a successful upload,
     * on product disconnect and in onDestroy.
     */
    val uploadMissionTask = RepeatableTask()
    private val captureImageTask = RepeatableTask()

    private val conversionHelper = CoordinateConverterHelper()
    /**
     * Cleared at each uploadMission and set by cancelMission; onExecutionFinish folds it into the
     * flag carried by MissionFinishedEvent.
     */
    private var flag_missionCanceled: Boolean = false

    /**
     * Target altitude and pitch stored by startMission and cleared by clearMissionParameters; the
     * pitch is also cleared once the flight state listener has applied it.
     */
    private var missionAltitude: Float? = null
    private var missionGimbalPitch: Float? = null

    var willGoHomePreviousState: Boolean = false
    /**
     * Measures the distance between the home point and the last waypoint in uploadMission.
     */
    private val distanceHelper = DistanceHelper()

    /**
     * Runs on every flight controller state update: it applies the pending mission pitch,
     * publishes the low-battery return flag, stores the state, publishes a reduced state snapshot,
     * and levels the gimbal while landing.
     */
    private val flightControllerStateListener = FlightControllerState.Callback {
        if (isMissionActive && missionGimbalPitch != null && missionAltitude != null) {
            // The pitch is applied once the aircraft is within 3 of the mission altitude; with
            // missionAltitude 50 and a reading of 48.5 the gap is 1.5, so the gimbal turns over 2
            // seconds and missionGimbalPitch is nulled so later updates skip it.
            if (abs(it.aircraftLocation.altitude - missionAltitude!!) < 3f) {
                setGimbalPitch(missionGimbalPitch!!, 2.0)
                missionGimbalPitch = null
            }
        }

        // True only when battery charge is at or below what the aircraft needs to go home and it
        // is already going home; for example 20 percent against 25 needed while going home gives
        // true. currentBatteryPercentage starts at 100, so before the first battery update this is
        // true only if 100 is needed.
        val willGoHome =
            currentBatteryPercentage <= it.goHomeAssessment.batteryPercentageNeededToGoHome
                    && it.isGoingHome
        // Published on every state update, whether true or false, so listeners receive a steady
        // stream rather than a single change.
        djiBus.publish(DroneReturningHomeLowBattery(willGoHome))

        // Stored before the snapshot is built; uploadMission reads it for the home point, and it
        // stays null until the first update after a connection and again after a disconnect.
        latestControllerState = it
        // Horizontal speed is the length of the X and Y velocity vector, so vx 3 and vy 4 give 5;
        // the vertical value has its sign flipped, so a velocityZ of -2 is published as 2.
        val state = DjiFlightControllerState(
            it.satelliteCount,
            it.flightMode,
            it.flightModeString,
            it.aircraftLocation,
            it.attitude.yaw,
            sqrt(
                (it.velocityX * it.velocityX + it.velocityY * it.velocityY).toDouble()
            ).toFloat(),
            it.velocityZ * -1f,
            it.homeLocation,
            it.goHomeHeight
        )
        // Subscribers receive only the DjiFlightControllerState snapshot, while the full
        // FlightControllerState stays in latestControllerState.
        djiBus.publish(DjiFlightControllerStateUpdateEvent(state))

        // While the flight mode is auto landing or confirm landing, each state update issues a new
        // rotation to pitch 0 over 0.2 seconds, so the gimbal is asked to level repeatedly.
        if (it.flightMode == FlightMode.AUTO_LANDING || it.flightMode == FlightMode.CONFIRM_LANDING) {
            setGimbalPitch(0f, 0.2)
        }
    }

    var latestControllerState: FlightControllerState? = null
    /**
     * Fed by batteryListener and used only in the low-battery test of the flight state listener.
     */
    private var currentBatteryPercentage: Int = 100
    /**
     * Publishes the new charge before storing it, so the value published and the value stored
     * always match.
     */
    private val batteryListener = BatteryState.Callback { batteryState ->
        djiBus.publish(DjiDroneBatteryEvent(batteryState.chargeRemainingInPercent))
        currentBatteryPercentage = batteryState.chargeRemainingInPercent
    }

    /**
     * Only updates for the SD card location change availableCaptureCount and are published; other
     * storage locations are ignored.
     */
    private val cameraStorageStateListener = StorageState.Callback { state ->
        if (state.storageLocation == SettingsDefinitions.StorageLocation.SDCARD) {
            availableCaptureCount = state.availableCaptureCount
            djiBus.publish(DjiStorageStateEvent(state.availableCaptureCount))
        }
    }

    /**
     * Each new media file is published with the aircraft location read when this callback runs;
     * without a connected aircraft the file is dropped.
     */
    private val mediaFileListener: MediaFile.Callback = MediaFile.Callback { mediaFile: MediaFile ->
        baseProduct?.let {
            djiBus.publish(
                DjiMediaFileEvent(mediaFile, it.flightController.state.aircraftLocation)
            )
        }
    }

    /**
     * Set true whenever the remote controller hardware state callback fires, with no check of what
     * changed; it is reset by startMission and after a mission finishes without error.
     */
    var hasChangedFlightModeDuringMission: Boolean = false
    /**
     * Forwards each downlink signal quality reading to the bus unchanged.
     */
    var signalQualityListener: SignalQualityCallback = SignalQualityCallback {
        djiBus.publish(DjiDroneUpdateDownlinkSignalQuality(it))
    }

    /**
     * Shared by every setGimbalPitch call, so a success or failure event cannot be tied to the
     * request that caused it.
     */
    private val gimbalRotationCompletionCallback: CommonCallbacks.CompletionCallback<DJIError> =
        CommonCallbacks.CompletionCallback { djiError ->
        if (djiError != null) {
            djiBus.publish(GimbalPitchSetFailedEvent(djiError))
        } else {
            djiBus.publish(GimbalPitchSetSuccessfulEvent())
        }
    }

    /**
     * On failure the mission parameters are cleared so the flight state listener stops waiting to
     * apply the pitch; on success the mission is marked active, which enables that pitch step.
     */
    private val startMissionCallback: CommonCallbacks.CompletionCallback<DJIError> =
        CommonCallbacks.CompletionCallback { djiError ->
        if (djiError != null) {
            djiBus.publish(MissionStartFailedEvent(djiError))
            clearMissionParameters()
        } else {
            isMissionActive = true
            djiBus.publish(MissionStartedEvent())
        }
    }

    /**
     * Reports only whether stopping the mission succeeded; the go-home command issued by
     * cancelMission is not tied to this result.
     */
    private val cancelMissionCallback: CommonCallbacks.CompletionCallback<DJIError> =
        CommonCallbacks.CompletionCallback { djiError ->
        if (djiError != null) {
            djiBus.publish(MissionStopFailedEvent(djiError))
        } else {
            djiBus.publish(MissionStoppedEvent())
        }
    }

    private val goHomeCallback: CommonCallbacks.CompletionCallback<DJIError> =
        CommonCallbacks.CompletionCallback { djiError ->
        }

    /**
     * Of these callbacks only onExecutionFinish acts; the upload, download, start and progress
     * callbacks are left empty.
     */
    private val eventNotificationListener = object : WaypointMissionOperatorListener {
        override fun onUploadUpdate(uploadEvent: WaypointMissionUploadEvent) {
        }

        override fun onDownloadUpdate(downloadEvent: WaypointMissionDownloadEvent) {
        }

        override fun onExecutionStart() {
        }

        override fun onExecutionUpdate(executionEvent: WaypointMissionExecutionEvent) {
        }

        // Mission parameters are cleared before either event is published, so the gimbal pitch
        // step is disarmed even when the mission ends with an error.
        override fun onExecutionFinish(error: DJIError?) {
            clearMissionParameters()
            if (error != null) {
                djiBus.publish(MissionFailedToFinishEvent(error))
            } else {
                // The finished event reports true when the mission was cancelled or the remote
                // controller callback fired during it; a normal run with neither gives false.
                djiBus.publish(MissionFinishedEvent(flag_missionCanceled || hasChangedFlightModeDuringMission))
                hasChangedFlightModeDuringMission = false
            }
        }
    }

    /**
     * Broadcasts FLAG_CONNECTION_CHANGE to the app; it is posted only through notifyStatusChange,
     * which debounces it.
     */
    private val updateRunnable = Runnable {
        sendBroadcast(Intent(FLAG_CONNECTION_CHANGE))
    }

    /**
     * Attached by startTimelineMission; it only logs the element of each timeline event and
     * ignores the event and error.
     */
    val timeLineListener = object : MissionControl.Listener {
        override fun onEvent(
            element: TimelineElement?,
            event: TimelineEvent?,
            error: DJIError?
        ) {
            Log.d("TimelineEvent", element.toString())
        }
    }

    override fun onBind(intent: Intent?): IBinder {
        return djiBinder
    }

    /**
     * Injection must happen first because the next line writes to appSettings and the bus
     * subscription needs djiBus.
     */
    override fun onCreate() {
        super.onCreate()

        PilotApplication.instance.mainComponent.inject(this)
        // Collision avoidance is switched on in settings at every service creation;
        // onProductConnect later applies this setting to the aircraft.
        appSettings.collisionAvoidanceEnabled = true
        mHandler = Handler(Looper.getMainLooper())

        compositeDisposable = CompositeDisposable()
        (compositeDisposable as CompositeDisposable).also {
            registerBusListener(it)
        }

        // Publishes an initial info event; right after creation baseProduct is still null, so it
        // reports the drone as not connected.
        getBasicInfo()
    }

    /**
     * Disposing the subscription stops command handling, and the upload retries are halted before
     * the aircraft reference and mission state are reset.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable?.dispose()
        uploadMissionTask.stop()
        baseProduct = null

        availableCaptureCount = 0
        isMissionActive = false
        missionGimbalPitch = null
    }

    /**
     * Dispatches each bus command to its method on the main thread through observeOn, so command
     * handling and the state it changes run there; event types not listed in the when are ignored.
     */
    private fun registerBusListener(compositeDisposable: CompositeDisposable) {
        compositeDisposable.add(
            djiBus.listen(DjiCommunicationEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<DjiCommunicationEvent>() {
                    override fun onNext(event: DjiCommunicationEvent) {
                        when (event) {
                            is RegisterDjiSdkEvent -> {
                                registerSDK()
                            }

                            is GetBasicDroneInfoEvent -> {
                                getBasicInfo()
                            }

                            is SetGimbalPitchEvent -> {
                                setGimbalPitch(event.angle, event.time)
                            }

                            is SetAspectRatioEvent -> {
                                setAspectRatio()
                            }

                            is CheckCompassErrorsEvent -> {
                                checkCompassErrors()
                            }

                            is UploadWaypointMissionEvent -> {
                                uploadMission(event.missionBuilder)
                            }

                            is StartWaypointMissionEvent -> {
                                startMission(event.missionAltitude, event.gimbalPitch)
                            }

                            is PauseWaypointMissionEvent -> {
                                pauseMission()
                            }

                            is ResumeWaypointMissionEvent -> {
                                resumeMission()
                            }

                            is CancelWaypointMissionEvent -> {
                                cancelMission()
                            }

                            is StartTimelineMissionEvent -> {
                                startTimelineMission(event.elements)
                            }

                            is SetCameraModeEvent -> {
                                setCameraMode(event.mode)
                            }

                            is SetCameraParametersEvent -> {
                                setCameraParameters(event)
                            }

                            is CaptureCameraImageEvent -> {
                                captureCameraImage()
                            }

                            is GetCameraInfoEvent -> {
                                getCameraInfo()
                            }

                            is DjiSetCollisionAvoidanceEnabled -> {
                                setCollisionAvoidance(event.enabled)
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })
        )
    }

    /**
     * Disarms the gimbal pitch step and marks no mission active; called on start failure, on
     * execution finish and on cancel.
     */
    private fun clearMissionParameters() {
        isMissionActive = false
        missionAltitude = null
        missionGimbalPitch = null
    }

    inner class DjiBinder : Binder() {
        fun getService(): DjiService {
            return this@DjiService
        }
    }

    /**
     * Debounces the connection broadcast: any pending post is removed and a new one is scheduled
     * 500 ms later, so three calls within 500 ms produce one broadcast, 500 ms after the last
     * call.
     */
    internal fun notifyStatusChange() {
        mHandler?.removeCallbacks(updateRunnable)
        mHandler?.postDelayed(updateRunnable, 500)
    }

    fun registerSDK() {
        // Only one registration runs at a time. A failed registration clears the flag, so a later
        // call can register again.
        if (isRegistrationInProgress.compareAndSet(false, true)) {
            // Registration is started from an AsyncTask executor rather than the calling thread.
            AsyncTask.execute {
                DJISDKManager.getInstance().registerApp(applicationContext, object :
                    DJISDKManager.SDKManagerCallback {
                    override fun onRegister(djiError: DJIError) {
                        // Success is recognised by identity with the REGISTRATION_SUCCESS
                        // constant; it then starts the product connection and leaves the
                        // in-progress flag set.
                        if (djiError === DJISDKError.REGISTRATION_SUCCESS) {
                            djiBus.publish(DjiSdkRegistrationSuccessfulEvent())
                            DJISDKManager.getInstance().startConnectionToProduct()
                        } else {
                            isRegistrationInProgress.set(false)
                            djiBus.publish(DjiSdkRegistrationFailedEvent(djiError))
                        }
                    }

                    // Stops upload retries and clears the aircraft and its last state; the
                    // callbacks attached on connect are not detached here.
                    override fun onProductDisconnect() {
                        uploadMissionTask.stop()
                        djiBus.publish(DjiDroneDisconnectedEvent())
                        notifyStatusChange()
                        baseProduct = null
                        latestControllerState = null
                    }

                    // Only an Aircraft is accepted; any other product sets baseProduct to null,
                    // and in both cases the connection broadcast is scheduled.
                    override fun onProductConnect(baseProduct: BaseProduct?) {
                        if (baseProduct is Aircraft) {
                            // The aircraft is stored before getBasicInfo and setCollisionAvoidance
                            // run, because both read it through baseProduct.
                            this@DjiService.baseProduct = baseProduct
                            // This remote controller hardware callback is attached only on
                            // connect, not in onProductChanged.
                            baseProduct.remoteController.setHardwareStateCallback {
                                hasChangedFlightModeDuringMission = true
                            }
                            djiBus.publish(DjiDroneConnectedEvent())
                            getBasicInfo()
                            // Applies the stored collision avoidance setting, which onCreate sets
                            // to true, to the newly connected aircraft.
                            setCollisionAvoidance(appSettings.collisionAvoidanceEnabled)

                            baseProduct.flightController?.setStateCallback(
                                flightControllerStateListener
                            )
                            baseProduct.battery?.setStateCallback(batteryListener)
                            baseProduct.camera?.setMediaFileCallback(mediaFileListener)
                            baseProduct.camera?.setStorageStateCallBack(cameraStorageStateListener)
                            baseProduct.camera?.capabilities
                            baseProduct.airLink?.setDownlinkSignalQualityCallback(signalQualityListener)

                            // Publishes the compass error state as soon as the aircraft connects;
                            // nothing is published if the flight controller or compass is missing.
                            baseProduct.flightController?.compass?.let { compass ->
                                djiBus.publish(CheckCompassErrorResultEvent(compass.hasError()))
                            }
                        } else {
                            this@DjiService.baseProduct = null
                        }

                        notifyStatusChange()
                    }

                    // Repeats the connect setup for a changed aircraft but skips the remote
                    // controller callback, collision avoidance and compass check; a non-aircraft
                    // product leaves baseProduct unchanged and schedules no broadcast.
                    override fun onProductChanged(baseProduct: BaseProduct?) {
                        if (baseProduct is Aircraft) {
                            this@DjiService.baseProduct = baseProduct
                            djiBus.publish(DjiDroneConnectedEvent())
                            getBasicInfo()

                            baseProduct.flightController?.setStateCallback(
                                flightControllerStateListener
                            )
                            baseProduct.battery?.setStateCallback(batteryListener)
                            baseProduct.camera?.setMediaFileCallback(mediaFileListener)
                            baseProduct.camera?.setStorageStateCallBack(cameraStorageStateListener)
                            baseProduct.camera?.capabilities
                            baseProduct.airLink?.setDownlinkSignalQualityCallback(signalQualityListener)

                            notifyStatusChange()
                        }
                    }

                    override fun onComponentChange(
                        componentKey: BaseProduct.ComponentKey,
                        oldComponent: BaseComponent?, newComponent: BaseComponent?
                    ) {
                        // Every new component gets a listener that schedules the debounced
                        // connection broadcast whenever it reports a change.
                        newComponent?.setComponentListener { _ ->
                            notifyStatusChange()
                        }
                    }

                    override fun onInitProcess(djisdkInitEvent: DJISDKInitEvent?, i: Int) {
                    }

                    override fun onDatabaseDownloadProgress(
                        progressMax: Long,
                        progressCurrent: Long
                    ) {
                    }
                })
            }
        }
    }

    //region Function definitions

    fun getBasicInfo() {
        // connected only means an Aircraft reference is held; the event is a snapshot of the
        // current fields, and getCameraInfo then publishes a separate camera event if a camera is
        // present.
        val connected = baseProduct != null
        var cameraName: String? = null
        baseProduct?.camera?.let {
            cameraName = it.displayName
        }
        djiBus.publish(
            DroneInfoResultEvent(
                connected,
                cameraName,
                availableCaptureCount,
                isMissionActive
            )
        )
        getCameraInfo()
    }

    /**
     * Rotates to an absolute pitch over time seconds, for example 2.0 from the flight state
     * listener; without a gimbal nothing happens and no event is published.
     */
    fun setGimbalPitch(angle: Float, time: Double) {
        val currentRotation = Rotation.Builder()
            .pitch(angle)
            .time(time)
            .mode(RotationMode.ABSOLUTE_ANGLE)
            .build()

        baseProduct?.gimbal?.rotate(currentRotation, gimbalRotationCompletionCallback)
    }

    /**
     * Tries ratios in order 3:2, then 4:3, then 16:9, each only after the previous one fails; the
     * failure event comes only after all three fail, or at once when there is no camera, since
     * apply returns the non-null camera.
     */
    fun setAspectRatio() {
        baseProduct?.camera?.apply {
            setPhotoAspectRatio(
                SettingsDefinitions.PhotoAspectRatio.RATIO_3_2,
                object : CommonCallbacks.CompletionCallback<DJIError> {
                    override fun onResult(djiError: DJIError?) {
                        if (djiError == null) {
                            djiBus.publish(AspectRatioSetSuccessfulEvent())
                        } else {
                            // Inside apply, this call goes to the same camera, so each fallback
                            // targets the camera that rejected the previous ratio.
                            setPhotoAspectRatio(
                                SettingsDefinitions.PhotoAspectRatio.RATIO_4_3,
                                object : CommonCallbacks.CompletionCallback<DJIError> {
                                    override fun onResult(djiError: DJIError?) {
                                        if (djiError == null) {
                                            djiBus.publish(AspectRatioSetSuccessfulEvent())
                                        } else {
                                            setPhotoAspectRatio(
                                                SettingsDefinitions.PhotoAspectRatio.RATIO_16_9,
                                                object :
                                                    CommonCallbacks.CompletionCallback<DJIError> {
                                                    override fun onResult(djiError: DJIError?) {
                                                        if (djiError == null) {
                                                            djiBus.publish(AspectRatioSetSuccessfulEvent())
                                                        } else {
                                                            djiBus.publish(AspectRatioSetFailedEvent())
                                                        }
                                                    }
                                                })
                                        }
                                    }
                                })
                        }
                    }
                })
        } ?: djiBus.publish(AspectRatioSetFailedEvent())
    }

    /**
     * The elvis publish runs when the chain yields null, which includes a missing product, flight
     * controller or compass.
     */
    fun checkCompassErrors() {
        baseProduct?.flightController?.compass?.let {
            djiBus.publish(CheckCompassErrorResultEvent(it.hasError()))
        } ?: djiBus.publish(NoDjiAircraftAvailableEvent())
    }

    /**
     * Appends a return leg when the last waypoint is near home, loads the mission, then uploads it
     * through repeated attempts. Each outcome is published as an upload event.
     */
    fun uploadMission(missionBuilder: WaypointMission.Builder) {
        // Clearing the cancel flag here means a cancel from an earlier mission does not mark the
        // next mission's finish as cancelled.
        flag_missionCanceled = false
        val waypointMissionOperator =
            DJISDKManager.getInstance().missionControl.waypointMissionOperator

        // The run block ends in an if without else, so its value is Unit whenever
        // latestControllerState exists and null only when no flight state has been received; the
        // null check below tests just that.
        val validHomeWaypoint = latestControllerState?.run {
            // last() throws on an empty waypoint list, so the builder must already hold at least
            // one waypoint.
            val lastWp = missionBuilder.waypointList.last()
            // The home point height is the larger of the last waypoint altitude and the go-home
            // height; a last altitude of 30 with a go-home height of 50 gives 50.
            var height: Float = max(lastWp.altitude, goHomeHeight.toFloat())
            val homePoint = if (isFlying) {
                // In flight, using the recorded home location
                Waypoint(homeLocation.latitude, homeLocation.longitude, height)
            } else {
                // On the ground, using the current aircraft location
                Waypoint(aircraftLocation.latitude, aircraftLocation.longitude, height)
            }

            val homepointLatLng = LatLng(homePoint.coordinate.latitude, homePoint.coordinate.longitude)
            val lastWPLatLng = LatLng(lastWp.coordinate.latitude, lastWp.coordinate.longitude)

            // The home point is added only when this distance, as computed by DistanceHelper, is
            // below 25; at 25 or more the mission is loaded with no return leg.
            val distance = distanceHelper.calculateDistance(
                homepointLatLng,
                lastWPLatLng
            )

            // Add the home point to the mission
            if (distance < 25) {
                // When the last waypoint is below the go-home height, a waypoint is first added
                // directly above it at that height, so the aircraft climbs before flying to the
                // home point.
                if (lastWp.altitude < goHomeHeight) {
                    missionBuilder.addWaypoint(
                        Waypoint(
                            lastWp.coordinate.latitude,
                            lastWp.coordinate.longitude,
                            goHomeHeight.toFloat()
                        )
                    )
                }
                missionBuilder.addWaypoint(homePoint)
            }
        }

        if (validHomeWaypoint == null) {
            Log.e("MISSION-UPLOAD", "Could not load home location properties")
            djiBus.publish(MissionUploadFailedEvent("Could not load home location properties"))
            return
        }

        // loadMission returns null on success, otherwise the error whose description is published
        // below.
        val loadMissionError = waypointMissionOperator.loadMission(missionBuilder.build())

        if (loadMissionError == null) {
            // Each attempt skips calling uploadMission while the operator is already uploading, so
            // attempts cannot overlap; the final lambda publishes the retry-limit failure.
            uploadMissionTask.init(10, 4000, {
                if (waypointMissionOperator.currentState != WaypointMissionState.UPLOADING) {
                    waypointMissionOperator.uploadMission { uploadError ->
                        if (uploadError == null) {
                            djiBus.publish(MissionUploadFinishedEvent())
                            uploadMissionTask.stop()
                        } else {
                            Log.e("MISSION-UPLOAD-2", uploadError.description)
                            // A failed attempt publishes an event but does not stop the task, so
                            // listeners can receive several failures before a later success or the
                            // retry-limit event.
                            djiBus.publish(MissionUploadFailedEvent(uploadError.description))
                        }
                    }
                }
            }
            ) {
                djiBus.publish(MissionUploadFailedEvent("Retry limit reached."))
            }
        } else {
            Log.e("MISSION-UPLOAD-1", loadMissionError.description)
            djiBus.publish(MissionUploadFailedEvent(loadMissionError.description))
        }
    }

    /**
     * Stores the altitude and pitch before starting, so the flight state listener can apply the
     * pitch once the start succeeds and marks the mission active.
     */
    fun startMission(missionAltitude: Float, gimbalPitch: Float) {
        hasChangedFlightModeDuringMission = false
        this.missionAltitude = missionAltitude
        this.missionGimbalPitch = gimbalPitch

        val waypointMissionOperator =
            DJISDKManager.getInstance().missionControl.waypointMissionOperator
        // Removing the listener before adding it keeps a single registration no matter how many
        // missions are started.
        waypointMissionOperator.removeListener(eventNotificationListener)
        waypointMissionOperator.addListener(eventNotificationListener)
        waypointMissionOperator.startMission(startMissionCallback)
    }

    /**
     * Pause and resume errors are only logged; no bus event reports their outcome.
     */
    fun pauseMission() {
        val waypointMissionOperator =
            DJISDKManager.getInstance().missionControl.waypointMissionOperator
        waypointMissionOperator.pauseMission {
            if (it != null) Log.e("Error pausing mission", it.description)
        }
    }

    fun resumeMission() {
        val waypointMissionOperator =
            DJISDKManager.getInstance().missionControl.waypointMissionOperator
        waypointMissionOperator.resumeMission {
            if (it != null) Log.e("Error resuming mission", it.description)
        }
    }

    /**
     * Clears the mission parameters at once, marks the mission cancelled, stops it and orders the
     * aircraft home.
     */
    fun cancelMission() {
        val waypointMissionOperator =
            DJISDKManager.getInstance().missionControl.waypointMissionOperator

        clearMissionParameters()

        flag_missionCanceled = true
        waypointMissionOperator.stopMission(cancelMissionCallback)
        // The go-home command is sent right after the stop request, without waiting for the stop
        // result.
        baseProduct?.flightController?.startGoHome(goHomeCallback)
    }

    /**
     * Schedules the elements, attaches the logging listener and then starts the timeline; each
     * call adds the listener again.
     */
    fun startTimelineMission(elements: List<TimelineElement>) {
        val missionControl = DJISDKManager.getInstance().missionControl
        missionControl.scheduleElements(elements)
        missionControl.addListener(timeLineListener)
        missionControl.startTimeline()
    }

    /**
     * The timeline pause, resume and stop methods are not reached from the bus dispatcher, only by
     * callers holding the service instance.
     */
    fun pauseTimelineMission() {
        val missionControl = DJISDKManager.getInstance().missionControl
        missionControl.pauseTimeline()
    }

    fun resumeTimelineMission() {
        val missionControl = DJISDKManager.getInstance().missionControl
        missionControl.resumeTimeline()
    }

    fun cancelTimelineMission() {
        val missionControl = DJISDKManager.getInstance().missionControl
        missionControl.stopTimeline()
    }

    /**
     * Publishes success or the error description from the camera, or a failure event when no
     * camera is connected.
     */
    fun setCameraMode(mode: SettingsDefinitions.ShootPhotoMode) {
        baseProduct?.camera?.let {
            it.setShootPhotoMode(mode, object : CommonCallbacks.CompletionCallback<DJIError> {
                override fun onResult(djiError: DJIError?) {
                    if (djiError == null) {
                        djiBus.publish(CameraModeSetSuccessfulEvent())
                    } else {
                        djiBus.publish(CameraModeSetFailedEvent(djiError.description))
                    }
                }
            })
        } ?: djiBus.publish(CameraModeSetFailedEvent("No camera available"))
    }

    /**
     * Starts three independent camera chains for white balance, focus and exposure, with no order
     * between them. Without a camera nothing happens and no event is published.
     */
    fun setCameraParameters(parametersEvent: SetCameraParametersEvent) {
        baseProduct?.camera?.let {
            it.setWhiteBalance(WhiteBalance(parametersEvent.whiteBalance)) { error ->
                if (error != null) {
                    Log.d("Camera: white balance", error.description)
                }
            }

            // Focus is set to the upper bound the camera reports; a null bound or a failed query
            // is announced on the global bus.
            it.getFocusRingValueUpperBound(object : CommonCallbacks.CompletionCallbackWith<Int?> {
                override fun onSuccess(upperBound: Int?) {
                    if (upperBound == null) {
                        globalBus.publish(GlobalMessageEvent("Failed to get focus upper bound."))
                    } else {
                        it.setFocusRingValue(upperBound) { error ->
                            if (error != null) {
                                globalBus.publish(GlobalMessageEvent("Failed to set focus ring value. " + error.description))
                            }
                        }
                    }
                }

                override fun onFailure(djiError: DJIError?) {
                    globalBus.publish(GlobalMessageEvent("Failed to get focus upper bound. " + djiError?.description))
                }
            })

            // The shutter speed is set only after shutter priority is accepted, and getBasicInfo
            // then refreshes the published info whether or not the speed was set.
            if (parametersEvent.enableShutterPriority) {
                it.setExposureMode(SettingsDefinitions.ExposureMode.SHUTTER_PRIORITY) { error ->
                    if (error == null) {
                        it.setShutterSpeed(parametersEvent.shutterSpeed) { error ->
                            if (error != null) {
                                Log.d("Camera: shutter speed", error.description)
                            }
                            getBasicInfo()
                        }
                    } else {
                        Log.d("Camera: focus mode", error.description)
                    }
                }
            } else {
                // Without shutter priority the camera is returned to program exposure, and the
                // shutter speed from the event is ignored.
                it.setExposureMode(SettingsDefinitions.ExposureMode.PROGRAM) { error ->
                    if (error != null) {
                        Log.d("Camera: shutter default", error.description)
                    }
                }
            }
        }
    }

    /**
     * Results are only logged; nothing is published, and without a camera the call is ignored.
     */
    fun captureCameraImage() {
        baseProduct?.camera?.let {
            it.startShootPhoto { djiError ->
                if (djiError == null) {
                    Log.d("DJI", "Capture image success")
                } else {
                    Log.d("DJI", "Capture image failed: ${djiError.description}")
                }
            }
        }
    }

    /**
     * Failures are logged and announced on the global bus, success is silent, and without a flight
     * assistant nothing happens.
     */
    internal fun setCollisionAvoidance(enabled: Boolean) {
        baseProduct?.flightController?.flightAssistant?.setCollisionAvoidanceEnabled(
            enabled,
            object :
                CommonCallbacks.CompletionCallback<DJIError> {
                override fun onResult(djiError: DJIError?) {
                    if (djiError != null) {
                        Log.e("Collision", djiError.description ?: "")
                        globalBus.publish(GlobalMessageEvent("Failed to set collision avoidance on the drone."))
                    }
                }
            })
    }

    /**
     * Reads exposure mode, ISO, shutter speed, aperture and white balance in that order, each only
     * after the previous read succeeds. Any failure publishes the values read so far and ends the
     * chain.
     */
    fun getCameraInfo() {
        baseProduct?.camera?.let {
            val cameraName = it.displayName

            // Defaults are PROGRAM and null, so if for example the ISO read fails, the event
            // carries the read exposure mode and null for ISO, shutter speed, aperture and white
            // balance.
            var exposureMode = SettingsDefinitions.ExposureMode.PROGRAM
            var iso: SettingsDefinitions.ISO? = null
            var shutterSpeed: SettingsDefinitions.ShutterSpeed? = null
            var aperture: SettingsDefinitions.Aperture? = null
            var whiteBalance: SettingsDefinitions.WhiteBalancePreset? = null

            // Each parameter is read in turn through nested callbacks
            baseProduct?.camera?.let { camera ->
                camera.getExposureMode(object :
                    CommonCallbacks.CompletionCallbackWith<SettingsDefinitions.ExposureMode> {
                    override fun onSuccess(mode: SettingsDefinitions.ExposureMode) {
                        exposureMode = mode

                        // Each step looks up the camera again; if it is gone mid-chain, that step
                        // is skipped and no event is published at all.
                        baseProduct?.camera?.let {
                            it.getISO(object :
                                CommonCallbacks.CompletionCallbackWith<SettingsDefinitions.ISO> {
                                override fun onSuccess(currentIso: SettingsDefinitions.ISO?) {
                                    iso = currentIso

                                    baseProduct?.camera?.let {
                                        it.getShutterSpeed(object :
                                            CommonCallbacks.CompletionCallbackWith<SettingsDefinitions.ShutterSpeed> {
                                            override fun onSuccess(currentShutterSpeed: SettingsDefinitions.ShutterSpeed?) {
                                                shutterSpeed = currentShutterSpeed

                                                baseProduct?.camera?.let {
                                                    it.getAperture(object :
                                                        CommonCallbacks.CompletionCallbackWith<SettingsDefinitions.Aperture> {
                                                        override fun onSuccess(currentAperture: SettingsDefinitions.Aperture?) {
                                                            aperture = currentAperture

                                                            baseProduct?.camera?.let {
                                                                it.getWhiteBalance(object :
                                                                    CommonCallbacks.CompletionCallbackWith<WhiteBalance> {
                                                                    override fun onSuccess(currentWhiteBalance: WhiteBalance?) {
                                                                        // Only the preset of the white balance is kept, so a
                                                                        // white balance without a preset is reported as
                                                                        // null.
                                                                        whiteBalance =
                                                                            currentWhiteBalance?.whiteBalancePreset

                                                                        // Capabilities are read again when the event is
                                                                        // built, while the camera name was captured before
                                                                        // the first read.
                                                                        djiBus.publish(
                                                                            CameraInfoResultEvent(
                                                                                cameraName,
                                                                                availableCaptureCount,
                                                                                baseProduct?.camera?.capabilities,
                                                                                exposureMode,
                                                                                iso,
                                                                                shutterSpeed,
                                                                                aperture,
                                                                                whiteBalance
                                                                            )
                                                                        )
                                                                    }

                                                                    override fun onFailure(djiError: DJIError) {
                                                                        Log.e(
                                                                            "Camera WB",
                                                                            djiError.description
                                                                        )
                                                                        djiBus.publish(
                                                                            CameraInfoResultEvent(
                                                                                cameraName,
                                                                                availableCaptureCount,
                                                                                baseProduct?.camera?.capabilities,
                                                                                exposureMode,
                                                                                iso,
                                                                                shutterSpeed,
                                                                                aperture,
                                                                                whiteBalance
                                                                            )
                                                                        )
                                                                    }
                                                                })
                                                            }
                                                        }

                                                        override fun onFailure(djiError: DJIError) {
                                                            Log.e(
                                                                "Camera F",
                                                                djiError.description
                                                            )
                                                            djiBus.publish(
                                                                CameraInfoResultEvent(
                                                                    cameraName,
                                                                    availableCaptureCount,
                                                                    baseProduct?.camera?.capabilities,
                                                                    exposureMode,
                                                                    iso,
                                                                    shutterSpeed,
                                                                    aperture,
                                                                    whiteBalance
                                                                )
                                                            )
                                                        }
                                                    })
                                                }
                                            }

                                            override fun onFailure(djiError: DJIError) {
                                                Log.e(
                                                    "Camera speed",
                                                    djiError.description
                                                )
                                                djiBus.publish(
                                                    CameraInfoResultEvent(
                                                        cameraName,
                                                        availableCaptureCount,
                                                        baseProduct?.camera?.capabilities,
                                                        exposureMode,
                                                        iso,
                                                        shutterSpeed,
                                                        aperture,
                                                        whiteBalance
                                                    )
                                                )
                                            }
                                        })
                                    }
                                }

                                override fun onFailure(djiError: DJIError) {
                                    Log.e(
                                        "Camera iso",
                                        djiError.description
                                    )
                                    djiBus.publish(
                                        CameraInfoResultEvent(
                                            cameraName,
                                            availableCaptureCount,
                                            baseProduct?.camera?.capabilities,
                                            exposureMode,
                                            iso,
                                            shutterSpeed,
                                            aperture,
                                            whiteBalance
                                        )
                                    )
                                }
                            })
                        }
                    }

                    override fun onFailure(djiError: DJIError) {
                        Log.e("Camera exposure", djiError.description)
                        djiBus.publish(
                            CameraInfoResultEvent(
                                cameraName,
                                availableCaptureCount,
                                baseProduct?.camera?.capabilities,
                                exposureMode,
                                iso,
                                shutterSpeed,
                                aperture,
                                whiteBalance
                            )
                        )
                    }
                })
            }

        }
    }

    companion object {
        /**
         * Intent action sent by updateRunnable whenever notifyStatusChange has settled.
         */
        const val FLAG_CONNECTION_CHANGE = "dji_sdk_connection_change"
    }
    //endregion
}
