/*
 * Connects one mission-type helper to the map, the touch stream and three event buses, and lets
 * the user drag mission vertices on the map. Every map, click, layer and storage call is passed to
 * the helper chosen at construction. A drag starts in handleTouch when ACTION_DOWN hits the
 * helper's vertex layer. Later events go to a private gesture manager, whose listener turns screen
 * points into LatLng for the helper's onMoveBegin, onMove and onMoveEnd. handleMapboxInitialized
 * must run before any drag can start, and the bus subscriptions only exist between onResume and
 * onPause.
 */
package si.cynevia.pilot.missionEditor.mission

import android.graphics.PointF
import android.util.Log
import android.view.MotionEvent
import com.mapbox.android.gestures.AndroidGesturesManager
import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.geojson.Feature
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.UUID
import si.cynevia.pilot.activities.navigation.screens.missionEditor.MissionEditorContract
import si.cynevia.pilot.bus.dji.DjiBus
import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent
import si.cynevia.pilot.bus.dji.events.aircraft.DjiDroneDisconnectedEvent
import si.cynevia.pilot.bus.dji.events.aircraft.DjiFlightControllerStateUpdateEvent
import si.cynevia.pilot.bus.dji.events.aircraft.DroneInfoResultEvent
import si.cynevia.pilot.bus.dji.events.mission.StartWaypointMissionEvent
import si.cynevia.pilot.bus.mapbox.MapboxBus
import si.cynevia.pilot.bus.missionEditor.MissionEditorBus
import si.cynevia.pilot.bus.missionEditor.events.GenerateMissionParametersEvent
import si.cynevia.pilot.bus.missionEditor.events.MissionEditDisabledEvent
import si.cynevia.pilot.bus.missionEditor.events.MissionEditEnabledEvent
import si.cynevia.pilot.bus.missionEditor.events.MissionEditorCommunicationEvent
import si.cynevia.pilot.bus.missionSettings.MissionSettingsBus
import si.cynevia.pilot.bus.missionSettings.events.MissionSettingsEvent
import si.cynevia.pilot.bus.missionSettings.events.structureRotation.SettingStructureRotationChangedEvent
import si.cynevia.pilot.bus.missionStatistics.MissionStatisticsBus
import si.cynevia.pilot.bus.missionStatistics.events.AddExpectedPhotosToMissionParametersEvent
import si.cynevia.pilot.helpers.AppSettings
import si.cynevia.pilot.missionEditor.FeatureCollector
import si.cynevia.pilot.missionEditor.MissionParameters
import si.cynevia.pilot.missionEditor.MissionSettingsParameters
import si.cynevia.pilot.missionEditor.mission.circle.CircleMissionHelper
import si.cynevia.pilot.missionEditor.mission.dome.DomeMissionHelper
import si.cynevia.pilot.missionEditor.mission.grid.GridMissionHelper
import si.cynevia.pilot.missionEditor.mission.olympic.OlympicMissionHelper
import si.cynevia.pilot.missionEditor.mission.polygon.PolygonMissionHelper
import si.cynevia.pilot.missionEditor.mission.road.RoadMissionHelper
import si.cynevia.pilot.missionEditor.model.MissionType
import si.cynevia.pilot.missionEditor.model.points.StructurePoint
import si.cynevia.pilot.persistence.entities.ProjectEntity
import si.cynevia.pilot.storage.MissionStorageHelper

class MissionConsumer(
    featureCollector: FeatureCollector,
    private val missionType: MissionType,
    private val mapboxBus: MapboxBus,
    private val missionEditorBus: MissionEditorBus,
    val missionSettingsBus: MissionSettingsBus,
    val missionStatisticsBus: MissionStatisticsBus,
    private val missionSettingsParameters: MissionSettingsParameters,
    private val djiBus: DjiBus,
    private val appSettings: AppSettings
) {
    /**
     * A new random id for each consumer instance, handed to whichever helper is built below.
     */
    private val missionId = UUID.randomUUID().toString()

    /**
     * Chosen once and kept for the consumer's lifetime. CIRCLE, DOME and OLYMPIC helpers also get
     * missionSettingsBus, and DOME also gets appSettings. handleDjiEvent relies on DOME always
     * mapping to DomeMissionHelper.
     */
    private val missionHelper: MissionHelper = when (missionType) {
        MissionType.GRID -> GridMissionHelper(
            missionId,
            featureCollector,
            missionSettingsParameters,
            missionEditorBus,
            missionStatisticsBus
        )
        MissionType.POLYGON -> PolygonMissionHelper(
            missionId,
            featureCollector,
            missionSettingsParameters,
            missionEditorBus,
            missionStatisticsBus
        )
        MissionType.ROAD -> RoadMissionHelper(
            missionId,
            featureCollector,
            missionSettingsParameters,
            missionEditorBus,
            missionStatisticsBus
        )
        MissionType.CIRCLE -> CircleMissionHelper(
            missionId,
            featureCollector,
            missionSettingsParameters,
            missionEditorBus,
            missionStatisticsBus,
            missionSettingsBus
        )
        MissionType.DOME -> DomeMissionHelper(
            missionId,
            featureCollector,
            missionSettingsParameters,
            missionEditorBus,
            missionStatisticsBus,
            missionSettingsBus,
            appSettings
        )
        MissionType.OLYMPIC -> OlympicMissionHelper(
            missionId,
            featureCollector,
            missionSettingsParameters,
            missionEditorBus,
            missionStatisticsBus,
            missionSettingsBus
        )
    }

    /**
     * Null before handleMapboxInitialized and after handleMapboxDestroyed; every use goes through
     * get()?.let, so touches and moves do nothing then.
     */
    private var weakMapboxMap: WeakReference<MapboxMap>? = null
    /**
     * Screen offset of the map view as [x, y], replaced on every handleTouch call and subtracted
     * from raw coordinates to get map-local points. It stays [0, 0] until the first touch arrives.
     */
    private var mapViewOffset = IntArray(2)
    /**
     * Non-null only from an ACTION_DOWN that hits a vertex until stopDragging; the listener
     * callbacks dereference it with !!.
     */
    private var draggedStructurePointFeature: Feature? = null    // currently dragged point (feature)
    /**
     * Fed touch events only while a vertex is being dragged, so its move callbacks fire only
     * during a drag.
     */
    private var gestureManager: AndroidGesturesManager? = null
    private var compositeDisposable: CompositeDisposable? = null

    /**
     * Read from the screen in onResume and added to the vertical map offset to form the helper's
     * remove-view border.
     */
    private var removeViewHeight = 0

    private val gestureListener = object: MoveGestureDetector.OnMoveGestureListener {
        override fun onMoveBegin(detector: MoveGestureDetector): Boolean {
            // The !! holds because handleTouch forwards events to gestureManager only while
            // draggedStructurePointFeature is set.
            missionHelper.onMoveBegin(draggedStructurePointFeature!!, mapViewOffset[0], mapViewOffset[1])
            return true
        }

        override fun onMove(detector: MoveGestureDetector, distanceX: Float, distanceY: Float): Boolean {
            // A second finger ends the drag. onMoveEnd must run before stopDragging, because
            // onMoveEnd dereferences the feature that stopDragging clears; stopping also turns map
            // gestures back on.
            if (detector.pointersCount > 1) {
                onMoveEnd(detector, 0f, 0f)
                stopDragging()
                return true
            }

            weakMapboxMap?.get()?.let { mapboxMap ->
                val moveObject = detector.getMoveObject(0)
                // Both the previous and current pointer positions are shifted into map
                // coordinates. For example, raw (500, 800) with offset (0, 200) becomes (500, 600)
                // before projection to LatLng.
                val tapPosition = PointF(moveObject.previousX - mapViewOffset[0], moveObject.previousY - mapViewOffset[1])
                val newPosition = PointF(moveObject.currentX - mapViewOffset[0], moveObject.currentY - mapViewOffset[1])
                val tapLngLat = mapboxMap.projection.fromScreenLocation(tapPosition)
                val newLngLat = mapboxMap.projection.fromScreenLocation(newPosition)
                missionHelper.onMove(draggedStructurePointFeature!!, newPosition, tapLngLat, newLngLat, mapViewOffset[0], mapViewOffset[1])
                return true
            }

            // With the map gone, the move is not consumed and the helper is not told.
            return false
        }

        override fun onMoveEnd(detector: MoveGestureDetector, velocityX: Float, velocityY: Float) {
            missionHelper.onMoveEnd(draggedStructurePointFeature!!, mapViewOffset[0], mapViewOffset[1])
        }
    }

    /**
     * Stores removeViewHeight before subscribing and keeps a new CompositeDisposable holding all
     * three bus subscriptions.
     */
    fun onResume(missionEditorScreen: MissionEditorContract.View) {
        removeViewHeight = missionEditorScreen.getRemoveViewHeight()
        val compositeDisposable = CompositeDisposable()
        registerMissionEditorBus(compositeDisposable)
        registerMissionSettingsBus(compositeDisposable)
        registerDjiObserver(compositeDisposable)
        this.compositeDisposable = compositeDisposable
    }

    /**
     * Disposing ends all three subscriptions at once; the field keeps the disposed container until
     * the next onResume replaces it.
     */
    fun onPause() {
        compositeDisposable?.dispose()
    }

    private fun registerMissionEditorBus(compositeDisposable: CompositeDisposable) {
        val disposable = object: DisposableObserver<MissionEditorCommunicationEvent>() {
            override fun onComplete() {

            }

            override fun onNext(t: MissionEditorCommunicationEvent) {
                handleMissionEditorEvent(t)
            }

            override fun onError(e: Throwable) {

            }
        }

        // Listens on an io thread but delivers on the main thread, so the helper and map are only
        // touched from the UI thread. The other two bus registrations follow the same pattern.
        compositeDisposable.add(missionEditorBus.listen(MissionEditorCommunicationEvent::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(disposable))
    }

    private fun registerMissionSettingsBus(compositeDisposable: CompositeDisposable) {
        val disposable = object: DisposableObserver<MissionSettingsEvent>() {
            override fun onComplete() {

            }

            override fun onNext(t: MissionSettingsEvent) {
                handleMissionSettingEvent(t)
            }

            override fun onError(e: Throwable) {

            }
        }

        compositeDisposable.add(missionSettingsBus.listen(MissionSettingsEvent::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(disposable))
    }

    private fun registerDjiObserver(compositeDisposable: CompositeDisposable) {
        val disposable = object: DisposableObserver<DjiCommunicationEvent>() {
            override fun onComplete() {

            }

            override fun onNext(t: DjiCommunicationEvent) {
                handleDjiEvent(t)
            }

            override fun onError(e: Throwable) {

            }
        }

        compositeDisposable.add(djiBus.listen(DjiCommunicationEvent::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(disposable))
    }

    /**
     * Nothing is set up unless both the view and the map are still alive. The border is the
     * current vertical offset plus removeViewHeight; for example, offset y 0 and height 150 give
     * 150.
     */
    fun handleMapboxInitialized(
        weakMapView: WeakReference<MapView>,
        weakMapboxMap: WeakReference<MapboxMap>
    ) {
        weakMapView.get()?.let { mapView ->
            weakMapboxMap.get()?.let { mapboxMap ->
                gestureManager = AndroidGesturesManager(mapView.context).apply {
                    setMoveGestureListener(gestureListener)
                }
                this.weakMapboxMap = WeakReference(mapboxMap)

                missionHelper.setRemoveViewBorder(mapViewOffset[1] + removeViewHeight)
                missionHelper.onMapboxReady(mapView, mapboxMap)
            }
        }
    }

    /**
     * The helper is torn down first. Then the listener is removed and both references are cleared,
     * so later touches find no map and cannot start a drag.
     */
    fun handleMapboxDestroyed() {
        missionHelper.onMapboxDestroy()

        gestureManager?.removeMoveGestureListener()
        gestureManager = null
        weakMapboxMap = null
    }

    fun handleMapboxClick(clickPosition: LatLng) {
        missionHelper.handleMapClick(clickPosition)
    }

    fun handleMapboxDetachLayers(style: Style) {
        missionHelper.detachLayers(style)
    }

    fun handleReAttachLayers(style: Style) {
        missionHelper.reAttachLayers(style)
    }

    fun relocateStructure(center: LatLng) {
        missionHelper.relocateStructure(center)
    }

    fun getStructurePoints(): List<StructurePoint>? {
        return missionHelper.structurePoints
    }

    fun getStructureBounds(): LatLngBounds? {
        return missionHelper.getStructureBounds()
    }

    fun restoreMission(missionStorageHelper: MissionStorageHelper, projectEntity: ProjectEntity?) {
        missionHelper.restoreMission(missionStorageHelper, projectEntity)
    }

    fun loadMissionCoordinates(missionStorageHelper: MissionStorageHelper, coordinatesString: String) {
        missionHelper.loadMissionCoordinates(missionStorageHelper, coordinatesString)
    }

    fun getEstimatedWaypointCount(): Int {
        return missionHelper.getEstimatedWaypointCount()
    }

    /**
     * Without a lastPhotoLocation every estimated waypoint counts as remaining; that field is only
     * checked for presence. Otherwise lastPhotoIndex is subtracted from the estimate; for example,
     * 40 estimated and index 12 give 28.
     */
    fun getRemainingWaypointCount(): Int {
        val allPointsCount = this.getEstimatedWaypointCount()
        Log.d("Remaining points; ", "All points: $allPointsCount")

        val lastPhotoLocation = missionSettingsParameters.lastPhotoLocation ?: return allPointsCount
        val lastPhotoIndex = missionSettingsParameters.lastPhotoIndex
        val delta = allPointsCount - lastPhotoIndex
        Log.d("Remaining points; ", "Delta: $delta")

        return delta
    }

    fun handleTouch(event: MotionEvent, mapViewOffset: IntArray) {
        // Saved for the gesture listener, which converts coordinates in later callbacks.
        this.mapViewOffset = mapViewOffset

        // beginning of a touch event, check if we are touching a marker to initiate dragging
        if (event.action == MotionEvent.ACTION_DOWN) {
            weakMapboxMap?.get()?.let { mapboxMap ->
                val touchPosition = PointF(event.rawX - mapViewOffset[0], event.rawY - mapViewOffset[1])
                // Only features rendered in the helper's vertex layer at the touch point count,
                // and the first match becomes the dragged one.
                val touchedMarker = mapboxMap.queryRenderedFeatures(touchPosition, missionHelper.getVertexLayerId()).firstOrNull()
                touchedMarker?.let {
                    // Disables the map's own gestures and interrupts its move detector, so the map
                    // does not pan while the vertex moves.
                    mapboxMap.uiSettings.setAllGesturesEnabled(false)
                    mapboxMap.gesturesManager.moveGestureDetector.interrupt()
                    draggedStructurePointFeature = touchedMarker
                }
            }
        }

        // The ACTION_DOWN that starts a drag is also forwarded here, so the private detector sees
        // the whole gesture from its first event.
        if (draggedStructurePointFeature != null) {
            gestureManager?.onTouchEvent(event)
        }

        // The up event is forwarded above before the drag is cleared, so the detector can end the
        // move while the feature is still set.
        if (event.action == MotionEvent.ACTION_UP) {
            stopDragging()
        }
    }

    /**
     * Clears the dragged feature, so further touches are no longer forwarded, and gives the map
     * back its gestures if the map still exists.
     */
    private fun stopDragging() {
        draggedStructurePointFeature = null

        weakMapboxMap?.get()?.let { mapboxMap ->
            mapboxMap.uiSettings?.setAllGesturesEnabled(true)
        }
    }

    /**
     * Event types other than these three are ignored.
     */
    fun handleMissionEditorEvent(event: MissionEditorCommunicationEvent) {
        if (event is MissionEditEnabledEvent) {
            missionHelper.onEditModeEnabled()
        } else if (event is MissionEditDisabledEvent) {
            missionHelper.onEditModeDisabled()
        } else if (event is GenerateMissionParametersEvent) {
            val waypointMission = missionHelper.createWaypointMissionBuilder()

            // When the helper returns no builder, nothing is published.
            if (waypointMission != null) {
                // pathResult is dereferenced with !! whenever a builder exists. The camera angle
                // is negated, so 90 becomes -90, and altitude is converted to Float. The fourth
                // argument is null and the last is an empty list.
                val params = MissionParameters(
                    waypointMission,
                    missionHelper.pathResult!!.missionStart,
                    missionHelper.pathResult!!.missionEnd,
                    null,
                    missionSettingsParameters.altitude.toFloat(),
                    -1f * missionSettingsParameters.cameraAngle,
                    emptyList()
                )

                // The statistics side receives these parameters to add the expected photos.
                missionStatisticsBus.publish(AddExpectedPhotosToMissionParametersEvent(params))
            }
        }
    }

    fun handleMissionSettingEvent(event: MissionSettingsEvent) {
        // Rotation changes go to rotate with the angle as a Double; every other settings event
        // goes to the helper's generic handler.
        if (event is SettingStructureRotationChangedEvent) {
            missionHelper.rotate(event.angle.toDouble())
        } else {
            missionHelper.handleSettingsEvent(event)
        }
    }

    fun handleDjiEvent(event: DjiCommunicationEvent) {
        // Drone events matter only for DOME missions that are not yet in manual mode.
        if (missionType != MissionType.DOME) return

        if (missionSettingsParameters.manualDome) return

        // This cast cannot fail here, because missionHelper is built as DomeMissionHelper whenever
        // missionType is DOME.
        val missionHelper = missionHelper as DomeMissionHelper

        if (event is DroneInfoResultEvent) {
            missionHelper.handleDroneBasicInfoEvent(event)
        } else if (event is DjiDroneDisconnectedEvent) {
            missionHelper.handleDroneDisconnected()
        } else if (event is DjiFlightControllerStateUpdateEvent) {
            missionHelper.handleDroneStateUpdate(event.djiFlightControllerState)
        } else if (event is StartWaypointMissionEvent) {
            // Once a waypoint mission starts, manualDome becomes true, so every later drone event
            // returns at the check above.
            missionSettingsParameters.manualDome = true
        }
    }
}
