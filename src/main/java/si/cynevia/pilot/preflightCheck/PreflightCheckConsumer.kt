/*
 * Drives a preflight checklist screen for a waypoint mission through three event buses. onStart
 * resets the checklist and shows an ad. After 100 ms it listens for mission parameters and asks
 * the mission editor bus to generate them; the parameters result opens a DJI bus subscription and
 * schedules a drone info request. Each DJI event is mapped, partly through PreflightCheckHelper,
 * to a WAITING, RESOLVED or FAILED state for one of nine checks, which updateView stores and shows
 * on the matching button. When all but one check are resolved the mission upload is published
 * once; when all nine are, the start button is enabled, and tapping it starts the mission and
 * tears down through onStop.
 */
package si.cynevia.pilot.preflightCheck

import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import java.util.Timer

import kotlin.concurrent.timerTask

import si.cynevia.pilot.R
import si.cynevia.pilot.api.models.PreflightAd
import si.cynevia.pilot.bus.dji.DjiBus
import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent
import si.cynevia.pilot.bus.dji.events.aircraft.CheckCompassErrorResultEvent
import si.cynevia.pilot.bus.dji.events.aircraft.CheckCompassErrorsEvent
import si.cynevia.pilot.bus.dji.events.aircraft.DjiDroneBatteryEvent
import si.cynevia.pilot.bus.dji.events.aircraft.DjiDroneDisconnectedEvent
import si.cynevia.pilot.bus.dji.events.aircraft.DjiFlightControllerStateUpdateEvent
import si.cynevia.pilot.bus.dji.events.aircraft.DroneInfoResultEvent
import si.cynevia.pilot.bus.dji.events.aircraft.GetBasicDroneInfoEvent
import si.cynevia.pilot.bus.dji.events.camera.AspectRatioSetFailedEvent
import si.cynevia.pilot.bus.dji.events.camera.AspectRatioSetSuccessfulEvent
import si.cynevia.pilot.bus.dji.events.camera.GimbalPitchSetFailedEvent
import si.cynevia.pilot.bus.dji.events.camera.GimbalPitchSetSuccessfulEvent
import si.cynevia.pilot.bus.dji.events.camera.SetAspectRatioEvent
import si.cynevia.pilot.bus.dji.events.camera.SetGimbalPitchEvent
import si.cynevia.pilot.bus.dji.events.mission.MissionUploadFailedEvent
import si.cynevia.pilot.bus.dji.events.mission.MissionUploadFinishedEvent
import si.cynevia.pilot.bus.dji.events.mission.StartWaypointMissionEvent
import si.cynevia.pilot.bus.dji.events.mission.UploadWaypointMissionEvent
import si.cynevia.pilot.bus.missionEditor.MissionEditorBus
import si.cynevia.pilot.bus.missionEditor.events.GenerateMissionParametersEvent
import si.cynevia.pilot.bus.missionStatistics.MissionStatisticsBus
import si.cynevia.pilot.bus.missionStatistics.events.MissionParametersResultEvent
import si.cynevia.pilot.dji.module.DjiFlightControllerState
import si.cynevia.pilot.helpers.AppSettings
import si.cynevia.pilot.helpers.UnitConverter
import si.cynevia.pilot.missionEditor.MissionParameters

/**
 * One instance can serve several sessions: onStart resets the check state, and onStop releases the
 * subscriptions, the timer and the view.
 */
class PreflightCheckConsumer(
    private val missionEditorBus: MissionEditorBus,
    private val missionStatisticsBus: MissionStatisticsBus,
    private val djiBus: DjiBus,
    private val appSettings: AppSettings,
    private val sharedPreferences: SharedPreferences
) {

    /**
     * Null until the first MissionParametersResultEvent arrives and again after onStop. While it
     * is null the close-to-grid and storage checks are skipped, no upload is published and the
     * start button publishes nothing.
     */
    private var missionParameters: MissionParameters? = null
    /**
     * Created anew in each onStart because a disposed CompositeDisposable disposes anything added
     * to it later. It holds both the mission statistics and the DJI subscriptions, so the single
     * dispose in onStop ends both.
     */
    private var compositeDisposable: CompositeDisposable? = null
    /**
     * Holds the single drone info request task, so that a later parameters result or onStop can
     * cancel a request still pending.
     */
    private var droneInfoTimer: Timer? = null
    private var preflightCheckView: PreflightView? = null
    /**
     * Keeps UploadWaypointMissionEvent to at most one publish per onStart, even though updateView
     * runs on every state change. A failed upload is not sent again until onStart clears this
     * flag.
     */
    private var uploadRequestSent = false

    /**
     * One entry per checklist button; updateView maps each entry to its button id.
     */
    private enum class Component {
        CAMERA_SETUP,
        CLOSE_TO_GRID,
        STORAGE,
        BATTERY,
        SATELLITE_CT,
        HOME_POINT_SET,
        FLIGHT_MODE,
        MISSION_UPLOAD,
        COMPASS
    }

    /**
     * Must hold an entry for every component, because shouldStartUploadingMission compares the
     * resolved count with the map size. Every key starts as WAITING and setDefaultMapValues sets
     * it back to WAITING.
     */
    private val componentStateMap = mutableMapOf(
            Component.COMPASS to ComponentState.WAITING,
            Component.CAMERA_SETUP to ComponentState.WAITING,
            Component.CLOSE_TO_GRID to ComponentState.WAITING,
            Component.STORAGE to ComponentState.WAITING,
            Component.BATTERY to ComponentState.WAITING,
            Component.SATELLITE_CT to ComponentState.WAITING,
            Component.HOME_POINT_SET to ComponentState.WAITING,
            Component.FLIGHT_MODE to ComponentState.WAITING,
            Component.MISSION_UPLOAD to ComponentState.WAITING
    )

    /**
     * Each validate call returns the ComponentState that updateView then stores for the matching
     * check.
     */
    private val preflightCheckHelper = PreflightCheckHelper()

    /**
     * Camera setup results, null until the matching success or failure event arrives.
     * checkCameraSetupFinished reads both, and onStart clears them so results from an earlier
     * session don't count.
     */
    private var gimbalPitchSuccessful: Boolean? = null
    private var cameraAspectRatioSuccessful: Boolean? = null

    /**
     * Shown as the mission upload tooltip in the FAILED state; empty until
     * handleMissionUploadFailed fills it with the reason.
     */
    private var missionUploadFailedError: String = ""

    /**
     * Must be called with the screen's view before anything else runs, since getAd and every event
     * handler read preflightCheckView.
     */
    fun onStart(preflightView: PreflightView) {
        this.preflightCheckView = preflightView

        // Each call attaches a click listener that builds the tooltip text at tap time, so the
        // text follows the button's current state.
        createButtonsToolTip(preflightView, preflightView.findViewById(R.id.btn_compassError))

        createButtonsToolTip(preflightView, preflightView.findViewById(R.id.btn_cameraSettingUp))

        createButtonsToolTip(preflightView, preflightView.findViewById(R.id.btn_homepointSet))

        createButtonsToolTip(preflightView, preflightView.findViewById(R.id.btn_droneStorage))

        createButtonsToolTip(preflightView, preflightView.findViewById(R.id.btn_droneBattery))

        createButtonsToolTip(preflightView, preflightView.findViewById(R.id.btn_droneGps))

        createButtonsToolTip(preflightView, preflightView.findViewById(R.id.btn_droneCloseToGrid))

        createButtonsToolTip(preflightView, preflightView.findViewById(R.id.btn_flightMode))

        createButtonsToolTip(preflightView, preflightView.findViewById(R.id.btn_missionUploading))

        // Per-session flags are reset before any event can arrive. The DJI subscription does not
        // exist yet, so no handler can see stale values.
        missionUploadFailedError = ""
        uploadRequestSent = false
        preflightView.resetAllViews()

        setDefaultMapValues()

        gimbalPitchSuccessful = null
        cameraAspectRatioSuccessful = null

        // When no ads are stored, getAd needs the preflightCheckView set above, because the
        // fallback ad takes the view's default image.
        val ad = getAd()
        preflightView.findViewById<ImageView>(R.id.ad_image_view).setImageBitmap(ad.getImage(sharedPreferences))
        preflightView.findViewById<TextView>(R.id.tv_description).text = ad.title

        preflightView.findViewById<ImageView>(R.id.btn_startMission).setOnClickListener(btnStartClickListener)

        // Fresh container for this session. The delayed block below reads the field when it runs,
        // not at this point.
        compositeDisposable = CompositeDisposable()

        // Listening starts before GenerateMissionParametersEvent is published, so a result sent in
        // reply reaches the observer. Both steps run on the main thread 100 ms after onStart
        // returns.
        Handler(Looper.getMainLooper()).postDelayed({
            registerMissionStatisticsObserver(compositeDisposable!!)
            missionEditorBus.publish(GenerateMissionParametersEvent())
        }, 100)
    }

    /**
     * Unhooks the start button, resets the view, disposes every subscription and cancels a pending
     * drone info request. It then drops the view and the parameters, so late events change no
     * view. uploadRequestSent and the check map are left as they are; onStart resets them.
     */
    fun onStop() {
        this.preflightCheckView?.let {
            it.findViewById<ImageView>(R.id.btn_startMission)?.setOnClickListener(null)
        }
        this.preflightCheckView?.let {
            it.resetAllViews()
        }
        compositeDisposable?.dispose()
        droneInfoTimer?.cancel()
        this.preflightCheckView = null
        this.missionParameters = null
    }

    /**
     * Divides by the system display density and truncates toward zero. With density 2.0, 301 px
     * gives 150.5 and returns 150.
     */
    fun getDp(px: Int) : Int {
        val r: Resources = Resources.getSystem()
        var dp = px.toFloat()
        dp /= r.displayMetrics.density
        return dp.toInt()
    }

    /**
     * Inverse of getDp and also truncating: at density 1.5, 10 dp gives 15 px, and 11 dp gives
     * 16.5 and returns 16.
     */
    fun getPx(dp: Int) : Int {
        val r: Resources = Resources.getSystem()
        var px = dp.toFloat()
        px *= r.displayMetrics.density
        return px.toInt()
    }

    /**
     * The builder runs on every tap, so each tap creates and shows a new tooltip above the button.
     * The tooltip uses the preflight_tooltip layout and puts its text in tv_text.
     */
    private fun createButtonsToolTip(preflightView: PreflightView, anchorView: ImageView) {
        anchorView.setOnClickListener {
            SimpleTooltip.Builder(preflightView.context)
                    .contentView(R.layout.preflight_tooltip, R.id.tv_text)
                    .anchorView(anchorView)
                    .text(getToolTipText(anchorView, preflightView))
                    .arrowColor(
                            ContextCompat.getColor(
                                    preflightView.context,
                                    R.color.preflightTooltipBg
                            )
                    )
                    .gravity(Gravity.TOP)
                    .build().show()
        }
    }

    /**
     * Finds the tapped button by comparing it with each button looked up by id. It then picks the
     * text from the state PreflightView reports for that button, not from componentStateMap. A
     * view that matches none of the ids gets an empty string.
     */
    private fun getToolTipText(imageView: ImageView, preflightView: PreflightView): String {
        when (imageView) {
            (preflightView.findViewById<ImageView>(R.id.btn_compassError)) -> {
                val state = preflightView.getState(imageView)
                return when (state) {
                    ComponentState.WAITING -> {
                        imageView.context.getString(R.string.preflight_compass_calibration_waiting)
                    }
                    ComponentState.RESOLVED -> {
                        imageView.context.getString(R.string.preflight_compass_calibration_resolved)
                    }
                    ComponentState.FAILED -> {
                        imageView.context.getString(R.string.preflight_compass_calibration_error)
                    }
                }
            }
            (preflightView.findViewById<ImageView>(R.id.btn_cameraSettingUp)) -> {
                val state = preflightView.getState(imageView)
                return when (state) {
                    ComponentState.WAITING -> {
                        "Camera setting up."
                    }
                    ComponentState.RESOLVED -> {
                        "Camera set up."
                    }
                    ComponentState.FAILED -> {
                        "Camera failed to set up."
                    }
                }
            }
            (preflightView.findViewById<ImageView>(R.id.btn_droneCloseToGrid)) -> {
                val state = preflightView.getState(imageView)
                return when (state) {
                    ComponentState.WAITING -> {
                        "Waiting for home point to set up."
                    }
                    ComponentState.RESOLVED -> {
                        "All waypoints are within limits."
                    }
                    ComponentState.FAILED -> {
                        // Picks the limit wording by the user's unit setting only. The FAILED
                        // state itself comes from PreflightCheckHelper.
                        if(appSettings.unitType == UnitConverter.UNIT_TYPE.METRIC) {
                            "Some waypoints are not within (2 km) radius from homep point. Check that all the waypoints are within the limits by reducing the mission area or moving the mission closer to home point."
                        }else{
                            "Some waypoints are not within (1.24 mi) radius from homep point. Check that all the waypoints are within the limits by reducing the mission area or moving the mission closer to home point."
                        }
                    }
                }
            }
            (preflightView.findViewById<ImageView>(R.id.btn_droneStorage)) -> {
                val state = preflightView.getState(imageView)
                return when (state) {
                    ComponentState.WAITING -> {
                        "Waiting for SD card storage data."
                    }
                    ComponentState.RESOLVED -> {
                        "SD card storage sufficient."
                    }
                    ComponentState.FAILED -> {
                        "Not enough storage on SD card for completing the mission. Free up some storage and try again."
                    }
                }
            }
            (preflightView.findViewById<ImageView>(R.id.btn_droneBattery)) -> {
                val state = preflightView.getState(imageView)
                return when (state) {
                    ComponentState.WAITING -> {
                        "Waiting for drone battery data."
                    }
                    ComponentState.RESOLVED -> {
                        "Drone battery sufficient."
                    }
                    ComponentState.FAILED -> {
                        "Drone battery under 30%. Charge the battery and try again."
                    }
                }
            }
            (preflightView.findViewById<ImageView>(R.id.btn_droneGps)) -> {
                val state = preflightView.getState(imageView)
                return when (state) {
                    ComponentState.WAITING -> {
                        "Waiting for drone GSP data."
                    }
                    ComponentState.RESOLVED -> {
                        "Drone GPS OK."
                    }
                    ComponentState.FAILED -> {
                        "Not enough GPS satellites to start the mission. Move drone to open area where you will have at least 10 GPS satellites."
                    }
                }
            }
            (preflightView.findViewById<ImageView>(R.id.btn_homepointSet)) -> {
                val state = preflightView.getState(imageView)
                return when (state) {
                    ComponentState.WAITING -> {
                        "Waiting for home point to set up."
                    }
                    ComponentState.RESOLVED -> {
                        "Home point set."
                    }
                    ComponentState.FAILED -> {
                        "Home point not set. Check the GPS status and try again."
                    }
                }
            }
            (preflightView.findViewById<ImageView>(R.id.btn_flightMode)) -> {
                val state = preflightView.getState(imageView)
                return when (state) {
                    ComponentState.WAITING -> {
                        "Waiting for drone remote controller data."
                    }
                    ComponentState.RESOLVED -> {
                        "Flight mode switch position correctly."
                    }
                    ComponentState.FAILED -> {
                        "Incorrect flight mode. Move the flight mode switch to P mode."
                    }
                }
            }
            (preflightView.findViewById<ImageView>(R.id.btn_missionUploading)) -> {
                val state = preflightView.getState(imageView)
                return when (state) {
                    ComponentState.WAITING -> {
                        "Mission uploading to drone."
                    }
                    ComponentState.RESOLVED -> {
                        " Mission successfully uploaded."
                    }
                    ComponentState.FAILED -> {
                        // Empty until handleMissionUploadFailed has run in this session.
                        missionUploadFailedError
                    }
                }
            }
            else -> return ""
        }
    }

    /**
     * Picks one ad among those shown least often, raises its counter and saves the list, so ads
     * rotate evenly. Example: counters 3, 1, 1 sort to 1, 1, 3; the filter keeps both 1s, one is
     * picked at random and becomes 2, and the saved list then holds 3, 2, 1.
     */
    private fun getAd(): PreflightAd {
        val ads = appSettings.getStoredAds()
        val sortedAds = ads.sortedBy { it.counter }
        // On an empty list filter never runs its lambda, so sortedAds[0] is never read.
        val filteredAds = sortedAds.filter { it.counter == sortedAds[0].counter }
        val ad = getRandomAd(filteredAds)
        // sortedBy and filter keep the same element objects, so this increment changes the ad
        // inside ads, and saving ads persists it.
        ad.counter++
        val adsToSave = if (ads.isEmpty()) listOf(ad) else ads
        // With no stored ads, the fallback ad is saved alone, already at counter 1.
        appSettings.saveAds(adsToSave)

        return ad
    }

    /**
     * An empty list yields a built-in fallback ad whose image is first saved from the view's
     * default image. This path requires preflightCheckView to be set.
     */
    private fun getRandomAd(ads: List<PreflightAd>) : PreflightAd {
        if (ads.isEmpty()) {
            val ad = PreflightAd("0", "Full 3D Textured Model", null, 0)
            ad.saveImage(sharedPreferences, preflightCheckView!!.getDefaultImage())
            return ad
        } else {
            return ads.random()
        }
    }

    /**
     * Hides the checklist, publishes the start event with the mission's altitude and gimbal pitch,
     * then ends the session. If missionParameters is null nothing is published, but the view is
     * still hidden and torn down.
     */
    private val btnStartClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            preflightCheckView?.let {
                it.visibility = View.GONE
            }
            missionParameters?.let {
                djiBus.publish(StartWaypointMissionEvent(it.missionAltitude, it.gimbalPitch))
            }
            // onStop removes this listener and nulls preflightCheckView, so it has to come last.
            onStop()
        }
    }

    /**
     * Assigning to keys that already exist does not change the map's structure, so writing while
     * iterating with forEach is allowed here.
     */
    private fun setDefaultMapValues() {
        componentStateMap.forEach {
            componentStateMap[it.key] = ComponentState.WAITING
        }
    }


    /**
     * Delivers results on the main thread and adds the observer to this session's container, so
     * onStop ends it. Errors and completion are ignored.
     */
    private fun registerMissionStatisticsObserver(compositeDisposable: CompositeDisposable) {
        compositeDisposable.add(
                missionStatisticsBus.listen(MissionParametersResultEvent::class.java)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableObserver<MissionParametersResultEvent>() {
                            override fun onComplete() {
                            }

                            // Each parameters result adds another DJI subscription to the same
                            // disposable, so a second result would mean every DJI event is handled
                            // twice. The drone info request is delayed 1500 ms on a Timer thread,
                            // which replaces the one before and ends with onStop.
                            override fun onNext(t: MissionParametersResultEvent) {
                                // Stored before the DJI subscription opens, so handlers for the
                                // first DJI events can already use it.
                                missionParameters = t.missionParameters
                                registerDjiObserver(compositeDisposable)
                                droneInfoTimer?.cancel()
                                droneInfoTimer = Timer().apply {
                                    schedule(timerTask {
                                        djiBus.publish(GetBasicDroneInfoEvent())
                                    }, 1500)
                                }
                            }

                            override fun onError(e: Throwable) {
                            }
                        })
        )
    }

    /**
     * Hands every DjiCommunicationEvent to handleDjiEvent on the main thread, where all map and
     * view updates happen. An error is only logged, and after it this observer receives no more
     * events.
     */
    private fun registerDjiObserver(compositeDisposable: CompositeDisposable) {
        compositeDisposable.add(
                djiBus.listen(DjiCommunicationEvent::class.java)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableObserver<DjiCommunicationEvent>() {
                            override fun onComplete() {
                            }

                            override fun onNext(t: DjiCommunicationEvent) {
                                handleDjiEvent(t)
                            }

                            override fun onError(e: Throwable) {
                                Log.e("PreflightConsumer", e.message, e)
                            }
                        })
        )
    }

    /**
     * Event types not listed here are ignored. A DroneInfoResultEvent feeds both the connection
     * view and the storage check, and the storage check runs even when the drone reports it is not
     * connected.
     */
    private fun handleDjiEvent(event: DjiCommunicationEvent) {
        when (event) {
            is DroneInfoResultEvent -> {
                handleBasicDroneInfo(event.isConnected, event.cameraName)
                handleDroneStorage(event.availableCaptureCount)
            }
            is CheckCompassErrorResultEvent -> {
                handleCompassErrorResult(event.hasErrors)
            }
            is DjiDroneDisconnectedEvent -> {
                handleDroneDisconnected()
            }
            is GimbalPitchSetSuccessfulEvent -> {
                handlePreflightGimbalPitchCallback(true)
            }
            is GimbalPitchSetFailedEvent -> {
                handlePreflightGimbalPitchCallback(false)
            }
            is AspectRatioSetSuccessfulEvent -> {
                handleAspectRatioCallback(true)
            }
            is AspectRatioSetFailedEvent -> {
                handleAspectRatioCallback(false)
            }
            is DjiFlightControllerStateUpdateEvent -> {
                handleFlightControllerState(event.djiFlightControllerState)
            }
            is DjiDroneBatteryEvent -> {
                handleDroneBattery(event.remainingPercentage)
            }
            is MissionUploadFailedEvent -> {
                handleMissionUploadFailed(event.reason)
            }
            is MissionUploadFinishedEvent -> {
                handleMissionUploadFinished()
            }
        }
    }

    /**
     * Central step for every check: it records the state, redraws the matching button, then
     * decides the next action from the whole map. The map is updated even when no view is
     * attached, but the view and upload steps run only while one is.
     */
    private fun updateView(component: Component, componentState: ComponentState) {
        componentStateMap[component] = componentState
        preflightCheckView?.let {
            when (component) {
               Component.COMPASS -> it.updateViewBasedOnState(it.findViewById(R.id.btn_compassError), componentState)

                Component.CAMERA_SETUP -> it.updateViewBasedOnState(it.findViewById(R.id.btn_cameraSettingUp), componentState)

                Component.CLOSE_TO_GRID -> it.updateViewBasedOnState(it.findViewById(R.id.btn_droneCloseToGrid), componentState)

                Component.STORAGE -> it.updateViewBasedOnState(it.findViewById(R.id.btn_droneStorage), componentState)

                Component.BATTERY -> it.updateViewBasedOnState(it.findViewById(R.id.btn_droneBattery), componentState)

                Component.SATELLITE_CT -> it.updateViewBasedOnState(it.findViewById(R.id.btn_droneGps), componentState)

                Component.HOME_POINT_SET -> it.updateViewBasedOnState(it.findViewById(R.id.btn_homepointSet), componentState)

                Component.FLIGHT_MODE -> it.updateViewBasedOnState(it.findViewById(R.id.btn_flightMode), componentState)

                Component.MISSION_UPLOAD -> it.updateViewBasedOnState(it.findViewById(R.id.btn_missionUploading), componentState)
            }

            // Example with nine checks: eight RESOLVED and one WAITING gives 8 == 9 - 1, so the
            // upload is published and the view shows its waiting state. Later calls skip this
            // branch because uploadRequestSent is true.
            if (!uploadRequestSent && shouldStartUploadingMission(componentStateMap.values)) {
                // If the parameters or their builder are null, nothing is sent, and the other
                // branches are not tried in this call.
                missionParameters?.waypointMissionBuilder?.let { builder ->
                    djiBus.publish(UploadWaypointMissionEvent(builder))
                    uploadRequestSent = true
                    it.setWaitingUpload()
                }
            } else if (areAllComponentsResolved(componentStateMap.values)) {
                // Reached once all nine states are RESOLVED, which includes MISSION_UPLOAD after
                // MissionUploadFinishedEvent.
                it.setStartButtonEnabled()
                it.stopWaitingUpload()
            }
            else {
               // Any other mix, including waiting for the upload result, keeps the start button
               // disabled.
               it.setStartButtonDisabled()
            }
        }
    }

    /**
     * True when exactly one state is not RESOLVED, whichever check that is and whether it is
     * WAITING or FAILED.
     */
    private fun shouldStartUploadingMission(componentStates: Collection<ComponentState>): Boolean {
        val countResolvedComponent = componentStates.filter { it == ComponentState.RESOLVED }.count()
        return countResolvedComponent == componentStates.size - 1
    }

    private fun areAllComponentsResolved(componentStates: Collection<ComponentState>): Boolean {
        return componentStates.all { it == ComponentState.RESOLVED }
    }

    /**
     * Combines the two camera results. A failed gimbal pitch fails camera setup at once, and a
     * successful one waits for the aspect ratio result. While the gimbal result is still null
     * nothing happens, even if the aspect ratio has already failed.
     */
    private fun checkCameraSetupFinished() {
        gimbalPitchSuccessful?.let { gimbalPitchResult ->
            if (!gimbalPitchResult) {
                updateView(Component.CAMERA_SETUP, ComponentState.FAILED)
                return
            }

            cameraAspectRatioSuccessful?.let { aspectRatioResult ->
                if (!aspectRatioResult) {
                    updateView(Component.CAMERA_SETUP, ComponentState.FAILED)
                } else {
                    updateView(Component.CAMERA_SETUP, ComponentState.RESOLVED)
                }
            }
        }
    }

    /**
     * Acts only while a view is attached. When connected it shows the camera name if known and
     * publishes the compass check, gimbal pitch and aspect ratio requests, whose replies come back
     * through handleDjiEvent.
     */
    fun handleBasicDroneInfo(isConnected: Boolean, cameraName: String?) {
        preflightCheckView?.let { view ->
            if (isConnected) {
                view.setDroneConnectedView()

                cameraName?.let {
                    view.setCameraText(it)
                }

                // Compass calibration
                djiBus.publish(CheckCompassErrorsEvent())


                // Set gimbal pitch
                djiBus.publish(SetGimbalPitchEvent(0f, 0.2))

                // Set camera aspect ratio
                djiBus.publish(SetAspectRatioEvent())

            } else {
                // A disconnected result changes only the connection view; the check states stay as
                // they are.
                view.setDroneDisconnectedView()
            }
        }
    }

    fun handleDroneDisconnected() {
        preflightCheckView?.let { it.setDroneDisconnectedView() }
    }

    /**
     * A repeated result overwrites the earlier one, and camera setup is evaluated again.
     */
    fun handlePreflightGimbalPitchCallback(successful: Boolean) {
        this.gimbalPitchSuccessful = successful
        checkCameraSetupFinished()
    }

    fun handleAspectRatioCallback(successful: Boolean) {
        this.cameraAspectRatioSuccessful = successful
        checkCameraSetupFinished()
    }

    /**
     * The close-to-grid check needs the mission's waypoints, so it is skipped until parameters
     * arrive; the other three checks come straight from the state. Each updateView call re-checks
     * the upload condition, so whichever update completes the set triggers the upload.
     */
    fun handleFlightControllerState(flightControllerState: DjiFlightControllerState) {
        missionParameters?.let {
            val closeToGridState = preflightCheckHelper.validateDroneDistanceToGrid(flightControllerState.homeLocation, it.waypointMissionBuilder)
            updateView(Component.CLOSE_TO_GRID, closeToGridState)
        }

        // Satellite count
        val satelliteCountState = preflightCheckHelper.validateSatelliteCount(flightControllerState.satelliteCount)

        // Home location set
        val homeLocationSetState = preflightCheckHelper.validateHomeLocation(flightControllerState.homeLocation)

        // Flight mode
        val flightModeState = preflightCheckHelper.validateFlightMode(flightControllerState.flightMode)

        updateView(Component.SATELLITE_CT, satelliteCountState)
        updateView(Component.HOME_POINT_SET, homeLocationSetState)
        updateView(Component.FLIGHT_MODE, flightModeState)
    }

    /**
     * Every battery event replaces the BATTERY state with the helper's verdict for the reported
     * percentage.
     */
    fun handleDroneBattery(remainingPercentage: Int) {
        val batteryState = preflightCheckHelper.validateBatteryState(remainingPercentage)
        updateView(Component.BATTERY, batteryState)
    }

    /**
     * Compares the mission's expected photo count with the drone's available capture count.
     * Without parameters the storage check keeps its previous state.
     */
    fun handleDroneStorage(availableCaptureCount: Long) {
        missionParameters?.let {
            val state = preflightCheckHelper.validateStorageState(it.expectedPhotosNum, availableCaptureCount)
            updateView(Component.STORAGE, state)
        }
    }

    /**
     * The error text is set after the state, which works because the tooltip reads it only when
     * tapped. uploadRequestSent stays true, so no new upload is published until the next onStart.
     */
    fun handleMissionUploadFailed(message: String) {
        updateView(Component.MISSION_UPLOAD, ComponentState.FAILED)
        missionUploadFailedError = "Mission upload failed: $message"

        preflightCheckView?.let {
            it.stopWaitingUpload()
        }
    }

    /**
     * Resolving the upload can complete the set, and updateView then enables the start button.
     */
    fun handleMissionUploadFinished() {
        updateView(Component.MISSION_UPLOAD, ComponentState.RESOLVED)
    }

    /**
     * A result without errors resolves the compass check; a result with errors fails it.
     */
    fun handleCompassErrorResult(hasErrors: Boolean) {
        val state = if (hasErrors) ComponentState.FAILED else ComponentState.RESOLVED
        updateView(Component.COMPASS, state)
    }
}
