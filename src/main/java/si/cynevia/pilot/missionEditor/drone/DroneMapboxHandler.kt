/*
 * Keeps the drone's markers and photo points on the map in step with events from the Mapbox and
 * DJI buses. onStart subscribes to both buses, and onStop disposes the subscriptions. Map
 * lifecycle events switch the isMapboxInitialized flag and hand the map to or take it away from
 * DroneMapboxHelper. Drone events are forwarded to the helper only while that flag is set. The
 * layer and photo methods that no bus event reaches follow the same guard, so the helper is never
 * driven without a ready map.
 */
package si.cynevia.pilot.missionEditor.drone

import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import dji.common.flightcontroller.LocationCoordinate3D
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import si.cynevia.pilot.bus.dji.DjiBus
import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent
import si.cynevia.pilot.bus.dji.events.aircraft.DjiDroneDisconnectedEvent
import si.cynevia.pilot.bus.dji.events.aircraft.DjiFlightControllerStateUpdateEvent
import si.cynevia.pilot.bus.dji.events.aircraft.DroneInfoResultEvent
import si.cynevia.pilot.bus.dji.events.camera.DjiMediaFileEvent
import si.cynevia.pilot.bus.mapbox.MapboxBus
import si.cynevia.pilot.bus.mapbox.events.MapboxCommunicationEvent
import si.cynevia.pilot.bus.mapbox.events.MapboxDestroyedEvent
import si.cynevia.pilot.bus.mapbox.events.MapboxInitializedEvent
import si.cynevia.pilot.dji.module.DjiFlightControllerState
import si.cynevia.pilot.missionEditor.FeatureCollector

class DroneMapboxHandler(
    private val mapboxBus: MapboxBus, private val djiBus: DjiBus,
    featureCollector: FeatureCollector
) {

    private val droneMapboxHelper = DroneMapboxHelper(featureCollector)
    /**
     * Becomes true only after both weak references resolve, and is cleared when the map is
     * destroyed.
     */
    private var isMapboxInitialized: Boolean = false
    private var compositeDisposable: CompositeDisposable? = null

    /**
     * Both subscriptions share one container, so a single dispose in onStop ends them together.
     */
    fun onStart() {
        val compositeDisposable = CompositeDisposable().apply {
            registerMapboxObserver(this)
            registerDjiObserver(this)
        }
        this.compositeDisposable = compositeDisposable
    }

    fun onStop() {
        compositeDisposable?.dispose()
    }

    private fun registerMapboxObserver(compositeDisposable: CompositeDisposable) {
        // Bus events are received on an IO thread but handled on the main thread, where the map
        // may be touched.
        val disposable = mapboxBus.listen(MapboxCommunicationEvent::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableObserver<MapboxCommunicationEvent>() {
                override fun onNext(event: MapboxCommunicationEvent) {
                    handleMapboxEvent(event)
                }

                // An error silently ends that bus subscription, and nothing resubscribes until the
                // next onStart.
                override fun onError(e: Throwable) {}

                override fun onComplete() {}
            })
        compositeDisposable.add(disposable)
    }

    private fun registerDjiObserver(compositeDisposable: CompositeDisposable) {
        val disposable = djiBus.listen(DjiCommunicationEvent::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableObserver<DjiCommunicationEvent>() {
                override fun onNext(event: DjiCommunicationEvent) {
                    handleDjiEvent(event)
                }

                override fun onError(e: Throwable) {}

                override fun onComplete() {}
            })
        compositeDisposable.add(disposable)
    }

    private fun handleMapboxEvent(event: MapboxCommunicationEvent) {
        // Any other event subtype falls through the when and is ignored.
        when (event) {
            is MapboxInitializedEvent -> {
                handleMapboxInitialized(event.weakMapView, event.weakMapbox)
            }
            is MapboxDestroyedEvent -> {
                handleMapboxDestroyed()
            }
        }
    }

    private fun handleDjiEvent(event: DjiCommunicationEvent) {
        // Only these four DJI event types have an effect; other DjiCommunicationEvent subtypes are
        // dropped.
        when (event) {
            is DjiDroneDisconnectedEvent -> {
                handleDroneDisconnected()
            }
            is DroneInfoResultEvent -> {
                handleDroneInfo(event.isConnected, event.isMissionActive)
            }
            is DjiFlightControllerStateUpdateEvent -> {
                handleDroneStateUpdate(event.djiFlightControllerState)
            }
            is DjiMediaFileEvent -> {
                handleMediaFileEvent(event.photoLocation)
            }
        }
    }

    fun handleMapboxInitialized(weakMapView: WeakReference<MapView>, weakMapboxMap: WeakReference<MapboxMap>) {
        // If either reference has already been cleared, the method returns without setting the
        // flag, so later drone events keep being ignored.
        val mapView = weakMapView.get() ?: return
        val mapboxMap = weakMapboxMap.get() ?: return
        isMapboxInitialized = true
        droneMapboxHelper.onMapboxReady(mapView, mapboxMap)
    }

    fun handleMapboxDestroyed() {
        droneMapboxHelper.onMapboxDestroy()
        isMapboxInitialized = false
    }

    fun handleMapboxDetachLayers(style: Style) {
        // Without a ready map, layer detach and reattach requests are dropped rather than queued.
        if (isMapboxInitialized) {
            droneMapboxHelper.detachLayers(style)
        }
    }

    fun handleReAttachLayers(style: Style) {
        if (isMapboxInitialized) {
            droneMapboxHelper.reAttachLayers(style)
        }
    }

    fun handleDroneStateUpdate(state: DjiFlightControllerState) {
        if (isMapboxInitialized) {
            droneMapboxHelper.updateFromState(state)
        }
    }

    fun handleDroneDisconnected() {
        if (isMapboxInitialized) {
            droneMapboxHelper.removeDroneAndHomePoint()
        }
    }

    fun handleDroneInfo(isConnected: Boolean, isMissionActive: Boolean) {
        // Only the connection state is checked here: a report of no connection removes the drone
        // and home point just as a disconnect event does.
        if (!isConnected) {
            handleDroneDisconnected()
        }
    }

    fun handleMediaFileEvent(photoLocation: LocationCoordinate3D) {
        if (isMapboxInitialized) {
            // Photo locations that arrive before the map is ready are not stored, so they never
            // appear later.
            droneMapboxHelper.addCapturedPhoto(photoLocation)
        }
    }

    fun clearCapturedPhotos() {
        if (isMapboxInitialized) {
            droneMapboxHelper.clearCapturedPhotos()
        }
    }
}
