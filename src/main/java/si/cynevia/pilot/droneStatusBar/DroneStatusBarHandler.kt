/*
 * Bridges DJI bus events to a DroneStatusBar for as long as the bar is attached between onStart
 * and onStop. onStart stores the bar and subscribes to DjiCommunicationEvent on an IO thread, with
 * delivery on the main thread. Each event is dispatched by type to a handler that either toggles
 * the bar's connection and signal state or forwards telemetry through DroneStatusBarHelper. onStop
 * disposes the subscription and drops the bar, and every handler checks for a null bar, so late
 * calls do nothing.
 */
package si.cynevia.pilot.droneStatusBar

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import si.cynevia.pilot.bus.dji.DjiBus
import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent
import si.cynevia.pilot.bus.dji.events.aircraft.DjiDroneBatteryEvent
import si.cynevia.pilot.bus.dji.events.aircraft.DjiDroneConnectedEvent
import si.cynevia.pilot.bus.dji.events.aircraft.DjiDroneDisconnectedEvent
import si.cynevia.pilot.bus.dji.events.aircraft.DjiDroneUpdateDownlinkSignalQuality
import si.cynevia.pilot.bus.dji.events.aircraft.DjiFlightControllerStateUpdateEvent
import si.cynevia.pilot.bus.dji.events.aircraft.DroneInfoResultEvent
import si.cynevia.pilot.dji.module.DjiFlightControllerState

class DroneStatusBarHandler(private val djiBus: DjiBus) {

    /**
     * Recreated on each onStart because a disposed CompositeDisposable immediately disposes
     * anything added to it later.
     */
    private var compositeDisposable: CompositeDisposable? = null
    private val droneStatusBarHelper = DroneStatusBarHelper()

    private var droneStatusBar: DroneStatusBar? = null

    fun onStart(droneStatusBar: DroneStatusBar) {
        this.droneStatusBar = droneStatusBar
        compositeDisposable = CompositeDisposable()
        compositeDisposable?.let {
            registerDjiObserver(it)
        }
    }

    fun onStop() {
        compositeDisposable?.dispose()
        droneStatusBar = null
    }

    /**
     * Listening to DJI communication events
     */
    private fun registerDjiObserver(compositeDisposable: CompositeDisposable) {
        // An error ends this subscription, and the empty onError swallows it, so events stop
        // reaching the bar until the next onStart.
        compositeDisposable.add(djiBus.listen(DjiCommunicationEvent::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<DjiCommunicationEvent>() {
                    override fun onNext(t: DjiCommunicationEvent) {
                        handleDjiEvent(t)
                    }

                    override fun onError(e: Throwable) {}

                    override fun onComplete() {}
                }))
    }

    /**
     * Event types not listed here are ignored.
     */
    private fun handleDjiEvent(event: DjiCommunicationEvent) {
        when (event) {
            is DjiDroneConnectedEvent -> {
                handleDroneConnected()
            }
            is DjiDroneDisconnectedEvent -> {
                handleDroneDisconnected()
            }
            is DroneInfoResultEvent -> {
                handleDroneInfo(event.isConnected, event.isMissionActive)
            }
            is DjiFlightControllerStateUpdateEvent -> {
                // Telemetry and battery events imply a live link, so they first switch to
                // connected mode, which also clears any lost-signal banner.
                handleDroneConnected()
                handleDroneStateUpdate(event.djiFlightControllerState)
            }
            is DjiDroneBatteryEvent -> {
                handleDroneConnected()
                handleDroneBatteryUpdate(event.remainingPercentage)
            }
            is DjiDroneUpdateDownlinkSignalQuality -> {
                handleDroneSignalQualityUpdate(event.signalStrength)
            }
        }
    }

    fun handleDroneConnected() {
        droneStatusBar?.setConnectedMode()
    }

    fun handleDroneDisconnected() {
        droneStatusBar?.setDroneDisconnectedMode()
    }

    fun handleDroneInfo(isConnected: Boolean, isMissionActive: Boolean) {
        if (isConnected) {
            handleDroneConnected()
        } else {
            handleDroneDisconnected()
        }
    }

    fun handleDroneStateUpdate(state: DjiFlightControllerState) {
        // Copied to a local so the null check and the call see the same reference.
        val safeDroneStatusBar = droneStatusBar
        if (safeDroneStatusBar != null) {
            droneStatusBarHelper.updateFromState(safeDroneStatusBar, state)
        }
    }

    fun handleDroneBatteryUpdate(remainingPercentage: Int) {
        val safeDroneStatusBar = droneStatusBar
        if (safeDroneStatusBar != null) {
            droneStatusBarHelper.updateBatteryState(safeDroneStatusBar, remainingPercentage)
        }
    }

    fun handleDroneSignalQualityUpdate(quality: Int) {
        // Only a strictly positive quality counts as found; 0 or any negative value shows the
        // lost-signal banner.
        if (quality > 0) {
            droneStatusBar?.setFoundSignal()
        } else {
            droneStatusBar?.setLostSignal()
        }
    }
}
