/*
 * Shows how far the drone is from the phone and which way it lies, using the map's last known
 * device location and compass heading. Drone positions arrive as flight-controller events from the
 * DJI bus, which are subscribed between onResume and onPause. Compass callbacks come from the
 * map's location component once handleMapboxInitialized has run. Both sources end in update(),
 * which reads all three inputs, works out distance and relative bearing through DistanceHelper,
 * and pushes the results into the attached DistanceView.
 */
package si.cynevia.pilot.missionEditor.distance

import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.location.CompassListener
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import si.cynevia.pilot.bus.dji.DjiBus
import si.cynevia.pilot.bus.dji.events.aircraft.DjiFlightControllerStateUpdateEvent
import si.cynevia.pilot.dji.isValid
import si.cynevia.pilot.dji.module.DjiFlightControllerState

class DistanceConsumer(private val djiBus: DjiBus) {

    private val distanceHelper = DistanceHelper()
    /**
     * Null while paused, so update() calls made after onPause change nothing.
     */
    private var distanceView: DistanceView? = null
    private var mapboxMap: MapboxMap? = null
    private var compositeDisposable: CompositeDisposable? = null
    /**
     * Last valid drone position; null until one arrives or after the controller reports an invalid
     * location.
     */
    private var droneLocation: LatLng? = null

    fun onResume(distanceView: DistanceView) {
        this.distanceView = distanceView

        // A fresh container is needed on each resume because a disposed CompositeDisposable also
        // disposes anything added to it later.
        CompositeDisposable().apply {
            registerDjiObserver(this)
            compositeDisposable = this
        }
    }

    fun onPause() {
        compositeDisposable?.dispose()
        distanceView = null
    }

    private fun registerDjiObserver(compositeDisposable: CompositeDisposable) {
        // Events are received on an IO thread but delivered on the main thread, so update()
        // touches the view on the UI thread.
        compositeDisposable.add(
            djiBus.listen(DjiFlightControllerStateUpdateEvent::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<DjiFlightControllerStateUpdateEvent>() {
                    override fun onNext(event: DjiFlightControllerStateUpdateEvent) {
                        handleDroneStateUpdate(event.djiFlightControllerState)
                    }

                    // An error ends this subscription quietly, so drone updates stop until the
                    // next onResume.
                    override fun onError(e: Throwable) {}

                    override fun onComplete() {}
                })
        )
    }

    fun handleMapboxInitialized(
        weakMapView: WeakReference<MapView>,
        weakMapboxMap: WeakReference<MapboxMap>
    ) {
        mapboxMap = weakMapboxMap.get()
        // Both heading and accuracy changes trigger a recompute, so the arrow follows the phone's
        // rotation even while the drone is not moving.
        mapboxMap?.locationComponent?.compassEngine?.addCompassListener(object : CompassListener {
            override fun onCompassChanged(userHeading: Float) {
                update()
            }

            override fun onCompassAccuracyChange(compassStatus: Int) {
                update()
            }
        })
    }

    fun handleDroneStateUpdate(state: DjiFlightControllerState) {
        // An invalid fix clears the stored position, which blanks the panel on the following
        // update() rather than showing a stale distance.
        droneLocation = if (state.location.isValid()) LatLng(
            state.location.latitude,
            state.location.longitude,
            state.location.altitude
        ) else null
        update()
    }

    private fun update() {
        val userLocation =
            mapboxMap?.locationComponent?.lastKnownLocation?.let {
                LatLng(
                    it.latitude,
                    it.longitude
                )
            }
        val heading =
            mapboxMap?.locationComponent?.compassEngine?.lastHeading

        // If any input is missing, for example no compass heading yet, the view gets -1, which it
        // shows as empty text, and an unrotated arrow.
        if (droneLocation == null || heading == null || userLocation == null) {
            distanceView?.setDistance(-1)
            distanceView?.setHeading(0f)
            return
        }

        // The !! is needed because a mutable property cannot be smart-cast after the null check.
        distanceView?.setDistance(distanceHelper.calculateDistance(userLocation, droneLocation!!))
        // Arrow rotation is the bearing relative to where the phone points: a compass heading of
        // 90 and a bearing of 45 give -45, a quarter turn counter-clockwise.
        distanceView?.setHeading(
            (-1 * heading) +
                    distanceHelper.calculateBearing(userLocation, droneLocation!!).toFloat()
        )
    }
}
