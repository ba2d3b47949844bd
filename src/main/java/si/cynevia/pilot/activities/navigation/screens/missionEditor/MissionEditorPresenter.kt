/*
 * Connects the mission editor screen to the map, the drone and the app's event buses. onSubscribe
 * stores the view and subscribes to four buses through one CompositeDisposable. It then starts the
 * consumers and handlers with the view's sub-views and asks the drone for basic info.
 * onUnsubscribe undoes this. Bus events are observed on the main thread and turned into view
 * calls, while map callbacks and storage requests go to the owned consumers. The connection flag
 * and the edit-mode flag together decide whether the distance view is shown. Saves run on the io
 * scheduler and report back through the view.
 */
package si.cynevia.pilot.activities.navigation.screens.missionEditor

import android.content.SharedPreferences
import android.view.MotionEvent

import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference

import kotlin.math.roundToInt

import si.cynevia.pilot.bus.dji.DjiBus
import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent
import si.cynevia.pilot.bus.dji.events.aircraft.CheckCompassErrorResultEvent
import si.cynevia.pilot.bus.dji.events.aircraft.CheckCompassErrorsEvent
import si.cynevia.pilot.bus.dji.events.aircraft.DjiDroneBatteryEvent
import si.cynevia.pilot.bus.dji.events.aircraft.DjiDroneConnectedEvent
import si.cynevia.pilot.bus.dji.events.aircraft.DjiDroneDisconnectedEvent
import si.cynevia.pilot.bus.dji.events.aircraft.DjiDroneUpdateDownlinkSignalQuality
import si.cynevia.pilot.bus.dji.events.aircraft.DjiFlightControllerStateUpdateEvent
import si.cynevia.pilot.bus.dji.events.aircraft.DroneInfoResultEvent
import si.cynevia.pilot.bus.dji.events.aircraft.DroneReturningHomeLowBattery
import si.cynevia.pilot.bus.dji.events.aircraft.GetBasicDroneInfoEvent
import si.cynevia.pilot.bus.dji.events.camera.DjiMediaFileEvent
import si.cynevia.pilot.bus.dji.events.mission.CancelWaypointMissionEvent
import si.cynevia.pilot.bus.dji.events.mission.MissionFailedToFinishEvent
import si.cynevia.pilot.bus.dji.events.mission.MissionFinishedEvent
import si.cynevia.pilot.bus.dji.events.mission.MissionStartedEvent
import si.cynevia.pilot.bus.dji.events.mission.MissionStoppedEvent
import si.cynevia.pilot.bus.dji.events.mission.MissionUploadFailedEvent
import si.cynevia.pilot.bus.dji.events.mission.MissionUploadFinishedEvent
import si.cynevia.pilot.bus.dji.events.mission.PauseWaypointMissionEvent
import si.cynevia.pilot.bus.dji.events.mission.ResumeWaypointMissionEvent
import si.cynevia.pilot.bus.global.GlobalBus
import si.cynevia.pilot.bus.global.events.GlobalCommunicationEvent
import si.cynevia.pilot.bus.global.events.SubscriptionOptionSelected
import si.cynevia.pilot.bus.mapbox.MapboxBus
import si.cynevia.pilot.bus.missionEditor.MissionEditorBus
import si.cynevia.pilot.bus.missionEditor.events.CloseMissionEditorEvent
import si.cynevia.pilot.bus.missionEditor.events.DomeMissionSubTypeSelectedEvent
import si.cynevia.pilot.bus.missionEditor.events.HidePersistentMessageEvent
import si.cynevia.pilot.bus.missionEditor.events.HideRemoveViewEvent
import si.cynevia.pilot.bus.missionEditor.events.MissionEditDisabledEvent
import si.cynevia.pilot.bus.missionEditor.events.MissionEditEnabledEvent
import si.cynevia.pilot.bus.missionEditor.events.MissionEditorCommunicationEvent
import si.cynevia.pilot.bus.missionEditor.events.MissionStructureCreatedEvent
import si.cynevia.pilot.bus.missionEditor.events.MissionStructureDeletedEvent
import si.cynevia.pilot.bus.missionEditor.events.RemoveViewHighlightChangedEvent
import si.cynevia.pilot.bus.missionEditor.events.ShowPersistentMessageEvent
import si.cynevia.pilot.bus.missionEditor.events.ShowRemoveViewEvent
import si.cynevia.pilot.bus.missionSettings.MissionSettingsBus
import si.cynevia.pilot.bus.missionSettings.events.MissionSettingsEvent
import si.cynevia.pilot.bus.missionStatistics.MissionStatisticsBus
import si.cynevia.pilot.dialog.DomeMissionSubType
import si.cynevia.pilot.droneStatusBar.DroneStatusBarHandler
import si.cynevia.pilot.helpers.AppSettings
import si.cynevia.pilot.helpers.UnitConverter
import si.cynevia.pilot.missionEditor.FeatureCollector
import si.cynevia.pilot.missionEditor.MissionSettingsParameters
import si.cynevia.pilot.missionEditor.distance.DistanceConsumer
import si.cynevia.pilot.missionEditor.drone.DroneMapboxHandler
import si.cynevia.pilot.missionEditor.mission.MissionConsumer
import si.cynevia.pilot.missionEditor.model.MissionType
import si.cynevia.pilot.missionEditor.statistics.StatisticsConsumer
import si.cynevia.pilot.missionSettings.CameraSettingsFragment
import si.cynevia.pilot.missionSettings.MissionCameraSettingsConsumer
import si.cynevia.pilot.missionSettings.MissionSettingsConsumer
import si.cynevia.pilot.persistence.entities.ProjectEntity
import si.cynevia.pilot.preflightCheck.PreflightCheckConsumer
import si.cynevia.pilot.preflightCheck.PreflightView
import si.cynevia.pilot.storage.MissionStorageHelper
import si.cynevia.pilot.structureRotation.StructureRotationConsumer

/**
 * Takes the buses shared with the rest of the app and passes them to the consumers it creates.
 * missionSettingsParameters is public and is changed here when a dome sub-type is chosen, so other
 * holders of the same object see the change.
 */
class MissionEditorPresenter(missionType: MissionType, private val featureCollector: FeatureCollector, private val missionEditorBus: MissionEditorBus, private val missionSettingsBus: MissionSettingsBus, private val missionStatisticsBus: MissionStatisticsBus, val missionSettingsParameters: MissionSettingsParameters, private val djiBus: DjiBus, private val appSettings: AppSettings, private val sharedPreferences: SharedPreferences, private val globalBus: GlobalBus) : MissionEditorContract.Presenter {

    /**
     * A bus created per presenter and passed only to missionConsumer and droneMapboxHandler, so
     * those two can talk to each other without the app-wide buses.
     */
    private val mapboxCommunicationBus = MapboxBus()
    private val missionConsumer = MissionConsumer(featureCollector, missionType, mapboxCommunicationBus, missionEditorBus, missionSettingsBus, missionStatisticsBus, missionSettingsParameters, djiBus, appSettings)
    private val statisticsConsumer = StatisticsConsumer(missionStatisticsBus, djiBus)
    private val distanceConsumer = DistanceConsumer(djiBus)
    private val missionSettingsConsumer = MissionSettingsConsumer(missionSettingsBus, missionEditorBus)
    private val missionCameraSettingsConsumer = MissionCameraSettingsConsumer(djiBus)
    private val structureRotationConsumer = StructureRotationConsumer(missionType, missionEditorBus, missionSettingsBus)
    /**
     * Not started in onSubscribe or stopped in onUnsubscribe; its life is driven only by
     * startPreflightListener and stopPreflightListener.
     */
    private val preflightCheckConsumer = PreflightCheckConsumer(missionEditorBus, missionStatisticsBus, djiBus, appSettings, sharedPreferences)
    private val droneMapboxHandler = DroneMapboxHandler(mapboxCommunicationBus, djiBus, featureCollector)
    private val droneStatusBarHandler = DroneStatusBarHandler(djiBus)

    /**
     * Non-null only between onSubscribe and onUnsubscribe. Every view call uses a safe call, so
     * events or save results that arrive while it is null have no effect.
     */
    private var missionEditorScreen: MissionEditorContract.View? = null
    /**
     * Null until the first onSubscribe. Because Kotlin skips the arguments of a safe call on null,
     * storeNewMission and updateMission do not even start the storage call before then. After
     * onUnsubscribe it still holds the disposed instance, and RxJava disposes anything added to a
     * disposed CompositeDisposable at once.
     */
    private var compositeDisposable: CompositeDisposable? = null

    /**
     * Set to true by a connected DroneInfoResultEvent or a DjiDroneConnectedEvent, and set to
     * false only by DjiDroneDisconnectedEvent. A DroneInfoResultEvent reporting no connection
     * leaves it unchanged.
     */
    private var isConnected = false
    /**
     * Starts as true, so the distance view stays hidden until a MissionEditDisabledEvent arrives
     * while a drone is connected.
     */
    private var editMode = true
    /**
     * Records that a battery reading of 0 was taken as the drone being switched off, so the next
     * positive reading can clear the lost-signal view once.
     */
    var wasTurnedOff = false

    private val unitConverter: UnitConverter = UnitConverter()

    /**
     * The order matters. The view is stored first so that handlers have a target. All bus
     * listeners are registered before GetBasicDroneInfoEvent is published, so the
     * DroneInfoResultEvent reply reaches handleDjiEvent. The field is assigned only after all four
     * registrations.
     */
    override fun onSubscribe(view: MissionEditorContract.View) {
        missionEditorScreen = view

        val disposable = CompositeDisposable()
        registerMissionEditorBus(disposable)
        registerDjiBus(disposable)
        registerMissionSettingsBus(disposable)
        registerGlobalBus(disposable)
        compositeDisposable = disposable

        // Each consumer gets the sub-view it drives. missionCameraSettingsConsumer is not started
        // here; startMissionSettingsConsumer starts it.
        missionConsumer.onResume(view)
        statisticsConsumer.onResume(view.statisticsView)
        distanceConsumer.onResume(view.distanceView)
        missionSettingsConsumer.onStart(view.missionSettingsContainer.missionSettingsView)
        structureRotationConsumer.onStart(view.structureRotationView)

        droneStatusBarHandler.onStart(view.droneStatusBar)

        droneMapboxHandler.onStart()

        // The reply sets isConnected and, if a mission is already running, locks editing (see the
        // DroneInfoResultEvent branch).
        djiBus.publish(GetBasicDroneInfoEvent())
    }

    /**
     * Stops everything onSubscribe started, plus missionCameraSettingsConsumer, which
     * startMissionSettingsConsumer started. It does not stop preflightCheckConsumer. Disposal
     * comes before clearing the view, so no bus event is handled against a missing screen in
     * between.
     */
    override fun onUnsubscribe() {
        missionConsumer.onPause()
        statisticsConsumer.onPause()
        distanceConsumer.onPause()
        missionSettingsConsumer.onStop()
        missionCameraSettingsConsumer.onStop()
        structureRotationConsumer.onStop()

        droneStatusBarHandler.onStop()

        droneMapboxHandler.onStop()

        compositeDisposable?.dispose()
        missionEditorScreen = null
    }

    /**
     * Re-binds featureCollector to the style's GeoJSON source when the style and a source with
     * that id both exist; otherwise that step is skipped. The cast throws if the source is of
     * another type. It then hands the same weak references to three handlers; distanceConsumer
     * receives them here, but it is not told about destruction or layer changes.
     */
    override fun onMapboxReady(weakMapView: WeakReference<MapView>, weakMapboxMap: WeakReference<MapboxMap>) {
        //Re-initialize the data source
        weakMapboxMap.get()?.style?.getSource("source-id")?.run {
            featureCollector.setGeoJsonSource(this as GeoJsonSource, true)
        }

        // The mission consumer is initialised after the source re-bind, so it starts with
        // featureCollector already pointing at the current style's source.
        missionConsumer.handleMapboxInitialized(weakMapView, weakMapboxMap)
        droneMapboxHandler.handleMapboxInitialized(weakMapView, weakMapboxMap)
        distanceConsumer.handleMapboxInitialized(weakMapView, weakMapboxMap)
    }

    override fun restoreMission(missionStorageHelper: MissionStorageHelper, projectEntity: ProjectEntity?) {
        // Restoring is done entirely by missionConsumer; projectEntity may be null.
        missionConsumer.restoreMission(missionStorageHelper, projectEntity)
    }

    override fun loadKmlCoordinates(missionStorageHelper: MissionStorageHelper, coordinatesString: String) {
        // The KML coordinate text is parsed and applied by missionConsumer, not here.
        missionConsumer.loadMissionCoordinates(missionStorageHelper, coordinatesString)
    }

    /**
     * Saves the current structure points, or an empty list when missionConsumer returns null,
     * together with the given type and parameters. The storage call runs on io and the result is
     * handled on the main thread. A success id goes to completeProjectSave; any error goes to
     * failProjectSave.
     */
    override fun storeNewMission(projectEntityPlaceHolder: ProjectEntity, missionStorageHelper: MissionStorageHelper, missionType: MissionType, missionSettingsParameters: MissionSettingsParameters) {
        missionConsumer.getStructureBounds()
        // Storage runs on the io scheduler and the result comes back on the main thread, because
        // completeProjectSave and failProjectSave touch the view.
        compositeDisposable?.add(missionStorageHelper
                .storeNewProject(projectEntityPlaceHolder, missionType, missionConsumer.getStructurePoints().orEmpty(), missionSettingsParameters)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { id ->
                            missionEditorScreen?.completeProjectSave(id)
                        },
                        {
                            // The error itself is not passed on; the view only learns that the
                            // save failed.
                            missionEditorScreen?.failProjectSave()
                        }
                ))
    }

    /**
     * Same flow as storeNewMission, but it updates an existing project from the map's current
     * points. Success and failure use the same view callbacks.
     */
    override fun updateMission(missionStorageHelper: MissionStorageHelper, projectEntity: ProjectEntity, missionSettingsParameters: MissionSettingsParameters) {
        compositeDisposable?.add(missionStorageHelper.updateProjectFromMap(projectEntity, missionConsumer.getStructurePoints().orEmpty(), missionSettingsParameters)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { id ->
                            missionEditorScreen?.completeProjectSave(id)
                        },
                        {
                            // As in storeNewMission, the cause of the failure is dropped.
                            missionEditorScreen?.failProjectSave()
                        }
                ))
    }

    /**
     * Only missionConsumer and droneMapboxHandler release map state here.
     */
    override fun onMapboxDestroyed() {
        missionConsumer.handleMapboxDestroyed()
        droneMapboxHandler.handleMapboxDestroyed()
    }

    override fun onMapboxClick(clickPosition: LatLng) {
        // Map clicks affect only the mission structure; the drone handler never sees them.
        missionConsumer.handleMapboxClick(clickPosition)
    }

    /**
     * Paired with reAttachLayers; both act on the same two handlers, so their layers can be
     * removed from a style and added back.
     */
    override fun detachLayers(style: Style) {
        missionConsumer.handleMapboxDetachLayers(style)
        droneMapboxHandler.handleMapboxDetachLayers(style)
    }

    override fun reAttachLayers(style: Style) {
        // Re-adds the layers that detachLayers removed, for the same two handlers.
        missionConsumer.handleReAttachLayers(style)
        droneMapboxHandler.handleReAttachLayers(style)
    }

    override fun onTouch(event: MotionEvent, mapViewOffset: IntArray) {
        // The offset is passed unchanged so missionConsumer can relate screen touch coordinates to
        // the map view.
        missionConsumer.handleTouch(event, mapViewOffset)
    }

    override fun relocateStructure(center: LatLng) {
        // Moves the existing structure so it centres on the given point; the geometry work is done
        // in missionConsumer.
        missionConsumer.relocateStructure(center)
    }

    /**
     * Recomputed by missionConsumer on each read; null is passed through.
     */
    override val structureBounds: LatLngBounds? get() {
        return missionConsumer.getStructureBounds()
    }

    override fun startPreflightListener(preflightView: PreflightView) {
        // Starts preflight checks on the given view; it runs until stopPreflightListener,
        // independently of onSubscribe and onUnsubscribe.
        preflightCheckConsumer.onStart(preflightView)
    }

    override fun stopPreflightListener() {
        preflightCheckConsumer.onStop()
    }

    override fun pauseMission() {
        // Only publishes the request; the drone side acts on it and reports back through bus
        // events.
        djiBus.publish(PauseWaypointMissionEvent())
    }

    override fun resumeMission() {
        djiBus.publish(ResumeWaypointMissionEvent())
    }

    override fun returnToHome() {
        // Publishes CancelWaypointMissionEvent; the resulting stopped, finished or failed event
        // restores the editing controls in handleDjiEvent.
        djiBus.publish(CancelWaypointMissionEvent())
    }

    /**
     * Clears captured photos in both the map handler and the statistics. It also runs on every
     * MissionSettingsEvent.
     */
    override fun clearCapturedPhotos() {
        droneMapboxHandler.clearCapturedPhotos()
        statisticsConsumer.clearCapturedPhotos()
    }

    override fun checkForCompassErrors() {
        // The answer arrives as CheckCompassErrorResultEvent and sets the compass-error view.
        djiBus.publish(CheckCompassErrorsEvent())
    }

    override val estimatedWaypointCount: Int get() {
        // Read from missionConsumer on each access; nothing is cached here.
        return missionConsumer.getEstimatedWaypointCount()
    }

    override val remainingWaypointCount: Int get() {
        // Like estimatedWaypointCount, taken fresh from missionConsumer on each read.
        return missionConsumer.getRemainingWaypointCount()
    }

    override fun startMissionSettingsConsumer(cameraSettingsView: CameraSettingsFragment) {
        // Started on demand, while onUnsubscribe stops it along with the rest.
        missionCameraSettingsConsumer.onStart(cameraSettingsView)
    }

    /**
     * Each register method uses the same pattern: listen for the bus's base event type, subscribe
     * on io and observe on the main thread so the handlers may touch the view.
     */
    private fun registerMissionEditorBus(compositeDisposable: CompositeDisposable) {
        compositeDisposable.add(missionEditorBus.listen(MissionEditorCommunicationEvent::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<MissionEditorCommunicationEvent>() {
                    override fun onNext(event: MissionEditorCommunicationEvent) {
                        handleMissionEditorEvent(event)
                    }

                    // An empty onError ends this subscription silently; later editor events are no
                    // longer handled until the next onSubscribe.
                    override fun onError(e: Throwable) {}

                    override fun onComplete() {}
                }))
    }

    private fun registerDjiBus(compositeDisposable: CompositeDisposable) {
        compositeDisposable.add(djiBus.listen(DjiCommunicationEvent::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<DjiCommunicationEvent>() {
                    override fun onNext(event: DjiCommunicationEvent) {
                        handleDjiEvent(event)
                    }

                    // As with the editor bus, an error here stops all further drone event handling
                    // for this subscription.
                    override fun onError(e: Throwable) {}

                    override fun onComplete() {}
                }))
    }

    /**
     * The content of the event is ignored: any settings event of any subtype clears captured
     * photos.
     */
    private fun registerMissionSettingsBus(compositeDisposable: CompositeDisposable) {
        compositeDisposable.add(missionSettingsBus.listen(MissionSettingsEvent::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<MissionSettingsEvent>() {
                    override fun onNext(event: MissionSettingsEvent) {
                        // Clearing here stops photos taken under earlier settings from being shown
                        // with the new settings.
                        clearCapturedPhotos()
                    }

                    override fun onError(e: Throwable) {}

                    override fun onComplete() {}
                }))
    }

    /**
     * The filter runs before the cast, so the cast cannot fail and only subscription selections
     * reach onNext.
     */
    private fun registerGlobalBus(compositeDisposable: CompositeDisposable) {
        compositeDisposable.add(globalBus.listen(GlobalCommunicationEvent::class.java)
                .filter { event -> event is SubscriptionOptionSelected }
                .cast(SubscriptionOptionSelected::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<SubscriptionOptionSelected>() {
                    override fun onNext(event: SubscriptionOptionSelected) {
                        // Passes only the selected subscription type to the view.
                        missionEditorScreen?.activateSubscription(event.subscriptionType)
                    }

                    override fun onError(e: Throwable) {}

                    override fun onComplete() {}
                }))
    }

    /**
     * Turns editor events into view changes and keeps editMode in step. Event types not listed are
     * ignored.
     */
    private fun handleMissionEditorEvent(event: MissionEditorCommunicationEvent) {
        when (event) {
            is MissionStructureCreatedEvent -> {
                // A created structure swaps the add-structure image for the statistics, location
                // and edit-mode controls.
                missionEditorScreen?.run {
                    setStatisticsViewVisibility(true)
                    setAddStructureImageVisibility(false)
                    setLocationStructureVisibility(true)
                    setEditModeVisibility(true)
                }
            }

            is MissionStructureDeletedEvent -> {
                // Reverses the creation branch and also hides the rotation view.
                missionEditorScreen?.run {
                    setStatisticsViewVisibility(false)
                    setAddStructureImageVisibility(true)
                    setRotationViewVisibility(false)
                    setLocationStructureVisibility(false)
                    setEditModeVisibility(false)
                }
            }

            is ShowRemoveViewEvent -> {
                missionEditorScreen?.setRemoveViewVisibility(true)
            }

            is RemoveViewHighlightChangedEvent -> {
                missionEditorScreen?.setRemoveViewHighlighted(event.shouldHighlight)
            }

            is HideRemoveViewEvent -> {
                missionEditorScreen?.setRemoveViewVisibility(false)
            }

            is MissionEditDisabledEvent -> {
                // Each edit-mode change recomputes distance-view visibility, which also depends on
                // isConnected.
                editMode = false
                setDistanceViewVisibility()
            }

            is MissionEditEnabledEvent -> {
                editMode = true
                setDistanceViewVisibility()
            }

            is CloseMissionEditorEvent -> {
                missionEditorScreen?.closeWindow()
            }

            is DomeMissionSubTypeSelectedEvent -> {
                // manualDome is true only for MANUAL, and the add-structure image is shown only in
                // that case.
                missionSettingsParameters.manualDome = event.subType == DomeMissionSubType.MANUAL

                missionEditorScreen?.setDomeDialogResult(event.subType)
                missionEditorScreen?.setAddStructureImageVisibility(missionSettingsParameters.manualDome)

                // Asks for drone info again after a dome choice; the reply goes through
                // handleDjiEvent as in onSubscribe.
                djiBus.publish(GetBasicDroneInfoEvent())
            }

            is ShowPersistentMessageEvent -> {
                missionEditorScreen?.showPersistentMessage(event.message)
            }

            is HidePersistentMessageEvent -> {
                missionEditorScreen?.hidePersistentMessage()
            }
        }
    }

    /**
     * Handles drone events
     */
    private fun handleDjiEvent(event: DjiCommunicationEvent) {
        // Turns drone events into view changes and keeps isConnected and wasTurnedOff up to date.
        when (event) {
            is DroneInfoResultEvent -> {
                // Only a connected reply changes state; a reply without a connection leaves
                // isConnected as it was.
                if (event.isConnected) {
                    isConnected = true
                    missionEditorScreen?.setDroneCameraVisibility(true)
                }
                // A mission already running locks the same controls as MissionStartedEvent.
                if (event.isMissionActive) {
                    missionEditorScreen?.run {
                        setBtnCancelMissionVisibility(true)
                        setFollowDroneOnMap(true)
                        setEditModeEnabled(false)
                        setPreflightBtnVisibility(false)
                        setSettingsViewEnabled(false)
                    }
                }
            }

            is DjiDroneConnectedEvent -> {
                missionEditorScreen?.setDroneCameraVisibility(true)
                isConnected = true
                setDistanceViewVisibility()
            }

            is DjiDroneBatteryEvent -> {
                // Example: readings 0, 35, 35 show lost signal and set the flag, then hide it and
                // clear the flag, then do nothing. A negative reading matches neither branch.
                if (event.remainingPercentage == 0) {
                    wasTurnedOff = true
                    missionEditorScreen?.setLostSignalVisibility(true)
                }

                if (event.remainingPercentage > 0 && wasTurnedOff) {
                    missionEditorScreen?.setLostSignalVisibility(false)
                    wasTurnedOff = false
                }
            }

            is DjiFlightControllerStateUpdateEvent -> {
                missionEditorScreen?.run {
                    // A NaN latitude is skipped, so the drone marker keeps its last position. The
                    // camera view is still shown on every update.
                    if (!event.djiFlightControllerState.location.latitude.isNaN()) {
                        setDronePosition(event.djiFlightControllerState.location)
                    }
                    setDroneCameraVisibility(true)

                    // A home height of 0 is skipped and the shown value stays. In imperial units
                    // the metres are converted with unitConverter and then rounded by roundToInt,
                    // which rounds halves up.
                    if (event.djiFlightControllerState.homeHeight != 0) {
                        if (appSettings.unitType == UnitConverter.UNIT_TYPE.METRIC) {
                            setHomeHeight(event.djiFlightControllerState.homeHeight)
                        } else {
                            setHomeHeight(unitConverter.convertMetersToFeet(event.djiFlightControllerState.homeHeight.toDouble()).roundToInt())
                        }
                    }
                }

            }

            is DjiDroneDisconnectedEvent -> {
                // Clears the drone marker, the camera view and the lost-signal view, then hides
                // the distance view through the flag.
                missionEditorScreen?.run {
                    removeDronePosition()
                    setDroneCameraVisibility(false)
                    setLostSignalVisibility(false)
                }
                isConnected = false
                setDistanceViewVisibility()
            }

            is MissionStartedEvent -> {
                // Locks editing and follows the drone for as long as the mission runs.
                missionEditorScreen?.run {
                    setBtnCancelMissionVisibility(true)
                    setFollowDroneOnMap(true)
                    setEditModeEnabled(false)
                    setPreflightBtnVisibility(false)
                    setSettingsViewEnabled(false)
                }
            }

            is DjiMediaFileEvent -> {
                missionEditorScreen?.playShutterSound()
            }

            is MissionStoppedEvent, is MissionFinishedEvent, is MissionFailedToFinishEvent -> {
                // All three ways a mission ends re-enable the controls that MissionStartedEvent
                // disabled.
                missionEditorScreen?.run {
                    setBtnCancelMissionVisibility(false)
                    setFollowDroneOnMap(false)
                    setEditModeEnabled(true)
                    setPreflightBtnVisibility(true)
                    setSettingsViewEnabled(true)

                    // Only a finished mission shows the returning message, and wasCanceled is
                    // passed to it.
                    if(event is MissionFinishedEvent){
                        showReturningForBigMission(event.wasCanceled)
                    }
                }
            }

            is CheckCompassErrorResultEvent -> {
                // Shows the compass-error view when errors were found and hides it otherwise.
                missionEditorScreen?.setCompassErrorVisibility(event.hasErrors)
            }

            is DjiDroneUpdateDownlinkSignalQuality -> {
                // Lost signal is shown only while connected and at strength 0 or below. For
                // example, strength 0 shows it and 40 hides it. While disconnected it is always
                // hidden.
                missionEditorScreen?.run {
                    if (isConnected) {
                        setLostSignalVisibility(event.signalStrength <= 0)
                    } else {
                        setLostSignalVisibility(false)
                    }
                }
            }

            is MissionUploadFinishedEvent, is MissionUploadFailedEvent -> {
               // Both upload outcomes end the big-mission message.
               missionEditorScreen?.dismissBigMissionMessage()
            }

            is DroneReturningHomeLowBattery -> {
                // The big-mission message is dismissed only when the drone is actually returning.
                missionEditorScreen?.run {
                    showReturningHomeLowBattery(event.isReturning)

                    if(event.isReturning){
                        dismissBigMissionMessage()
                    }
                }
            }
        }
    }

    /**
     * Sets the visibility of the distanceView
     */
    private fun setDistanceViewVisibility() {
        // Visible only when connected and not editing. Connected in edit mode, or disconnected in
        // either mode, hides it.
        missionEditorScreen?.setDistanceViewVisibility(isConnected && !editMode)
    }
}
