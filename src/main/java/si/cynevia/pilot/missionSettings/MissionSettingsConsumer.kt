/*
 * Passes events from the mission settings bus and the mission editor bus to a MissionSettingsView
 * between onStart and onStop. Camera angle overrides, structure rotation changes and dome altitude
 * overrides go through the public handle methods. Deleting a mission structure resets the view to
 * its initial values. Both subscriptions share one CompositeDisposable created in onStart. onStop
 * disposes it and clears the view, so events still in flight reach no view.
 */
package si.cynevia.pilot.missionSettings

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import si.cynevia.pilot.bus.missionEditor.MissionEditorBus
import si.cynevia.pilot.bus.missionEditor.events.MissionStructureDeletedEvent
import si.cynevia.pilot.bus.missionSettings.MissionSettingsBus
import si.cynevia.pilot.bus.missionSettings.events.DomeMissionSettingsAltitudeOverrideEvent
import si.cynevia.pilot.bus.missionSettings.events.MissionSettingsEvent
import si.cynevia.pilot.bus.missionSettings.events.camera.SettingsCameraAngleOverrideEvent
import si.cynevia.pilot.bus.missionSettings.events.structureRotation.SettingStructureRotationChangedEvent

class MissionSettingsConsumer(
        private val missionSettingsBus: MissionSettingsBus,
        private val missionEditorBus: MissionEditorBus) {

    private var compositeDisposable: CompositeDisposable? = null
    private var settingsView: MissionSettingsView? = null

    fun onStart(settingsView: MissionSettingsView) {
        this.settingsView = settingsView
        this.compositeDisposable = CompositeDisposable()
        // Both listeners go into the same container, so the single dispose in onStop ends both.
        registerSettingsBusListener(this.compositeDisposable!!)
        registerMissionEditorBus(this.compositeDisposable!!)
    }

    fun onStop(){
        compositeDisposable?.dispose()
        settingsView = null
    }

    private fun registerSettingsBusListener(compositeDisposable: CompositeDisposable){
        // Three event types pass the filter; any other MissionSettingsEvent is dropped. onNext
        // sends each one to its handler with the event's own fields.
        compositeDisposable.add(
                missionSettingsBus.listen(MissionSettingsEvent::class.java)
                        .filter { it is SettingsCameraAngleOverrideEvent || it is SettingStructureRotationChangedEvent || it is DomeMissionSettingsAltitudeOverrideEvent }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object: DisposableObserver<MissionSettingsEvent>(){
                            override fun onNext(event: MissionSettingsEvent) {
                                if(event is SettingsCameraAngleOverrideEvent) {
                                    handleCameraAngleOverride(event.cameraAngle)
                                }
                                else if(event is SettingStructureRotationChangedEvent) {
                                    handleStructureRotationDelta(event.angle)
                                }
                                else if(event is DomeMissionSettingsAltitudeOverrideEvent) {
                                    handleDomeAltitudesOverride(event.altitudeA, event.altitudeB, event.altitudeC)
                                }
                            }

                            // Errors are swallowed, and the view gets no notice of them.
                            override fun onError(e: Throwable) {}

                            override fun onComplete() {}
                        })
        )
    }

    /**
     * Listens for the deletion event class alone. Every deletion resets the view, whichever
     * structure was removed.
     */
    private fun registerMissionEditorBus(compositeDisposable: CompositeDisposable){
        compositeDisposable.add(
                missionEditorBus.listen(MissionStructureDeletedEvent::class.java)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object: DisposableObserver<MissionStructureDeletedEvent>() {
                            override fun onNext(event: MissionStructureDeletedEvent) {
                                settingsView?.resetToInitialValues()
                            }

                            override fun onError(e: Throwable) {}

                            override fun onComplete() {}
                        })
        )
    }

    /**
     * Public, so callers can also use it directly. It does nothing when no view is attached.
     */
    fun handleCameraAngleOverride(cameraAngle:Double){
        settingsView?.overrideCameraAngle(cameraAngle)
    }

    /**
     * Passes the three altitudes through in the same A, B, C order.
     */
    fun handleDomeAltitudesOverride(altitudeA: Double, altitudeB: Double, altitudeC: Double){
        settingsView?.overrideDomeAltitudes(altitudeA, altitudeB, altitudeC)
    }

    /**
     * The same angle updates the structure rotation first and is then added to the path rotation.
     * With no view attached, neither call happens.
     */
    fun handleStructureRotationDelta(rotationAngle:Int){
        settingsView?.updateStructureRotation(rotationAngle)
        settingsView?.addRotationToPathRotation(rotationAngle)
    }
}
