/*
 * Connects DJI bus events to a CameraSettingsFragment while that fragment is started. onStart
 * stores the fragment, subscribes, then requests basic drone info. A connected event triggers a
 * camera info request. The camera info result and a disconnect each switch the fragment's UI. A
 * parameter request makes the fragment publish its settings. onStop disposes the subscription and
 * drops the fragment. onStart must run first because it creates the disposable container.
 */
package si.cynevia.pilot.missionSettings

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import si.cynevia.pilot.bus.dji.DjiBus
import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent
import si.cynevia.pilot.bus.dji.events.aircraft.DjiDroneConnectedEvent
import si.cynevia.pilot.bus.dji.events.aircraft.DjiDroneDisconnectedEvent
import si.cynevia.pilot.bus.dji.events.aircraft.GetBasicDroneInfoEvent
import si.cynevia.pilot.bus.dji.events.camera.CameraInfoResultEvent
import si.cynevia.pilot.bus.dji.events.camera.GetCameraInfoEvent
import si.cynevia.pilot.bus.dji.events.camera.RequestCameraParametersEvent

class MissionCameraSettingsConsumer(private val djiBus: DjiBus) {

    private var compositeDisposable: CompositeDisposable? = null
    private var cameraSettingsView: CameraSettingsFragment? = null

    fun onStart(cameraSettingsView: CameraSettingsFragment) {
        this.cameraSettingsView = cameraSettingsView
        this.compositeDisposable = CompositeDisposable()
        // Subscribes before the publish below, so a reply to that request can reach
        // handleDjiEvent.
        registerDjiObserver(this.compositeDisposable!!)

        //First check if drone is connected
        djiBus.publish(GetBasicDroneInfoEvent())
    }

    fun onStop(){
        compositeDisposable?.dispose()
        cameraSettingsView = null
    }

    /**
     * Only four event types pass the filter. They arrive on the main thread because the handlers
     * update the fragment's UI. Errors and completion are ignored.
     */
    private fun registerDjiObserver(compositeDisposable: CompositeDisposable){
        compositeDisposable.add(
                djiBus.listen(DjiCommunicationEvent::class.java)
                        .filter { it is DjiDroneConnectedEvent || it is DjiDroneDisconnectedEvent || it is CameraInfoResultEvent || it is RequestCameraParametersEvent }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object: DisposableObserver<DjiCommunicationEvent>() {
                            override fun onNext(event: DjiCommunicationEvent) {
                                handleDjiEvent(event)
                            }
                            override fun onError(e: Throwable) {}

                            override fun onComplete() {}
                        })
        )
    }

    /**
     * Connection goes in two steps: a connected event only requests camera info, and the UI
     * switches to connected when CameraInfoResultEvent arrives. The null-safe calls turn events
     * that arrive after onStop into no-ops.
     */
    private fun handleDjiEvent(event: DjiCommunicationEvent){
        if(event is DjiDroneConnectedEvent){
            djiBus.publish(GetCameraInfoEvent())
        }
        else if(event is DjiDroneDisconnectedEvent){
            cameraSettingsView?.showDroneDisconnectedUI()
        }
        else if(event is CameraInfoResultEvent){
            cameraSettingsView?.showDroneConnectedUI(event)
        }
        else if(event is RequestCameraParametersEvent){
            cameraSettingsView?.publishSettingsEvent()
        }
    }
}
