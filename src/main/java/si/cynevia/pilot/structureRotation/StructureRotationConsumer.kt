/*
 * Turns vertical drags on a StructureRotationView into whole rotation steps and publishes them on
 * the settings bus. It also turns the view's background image by two degrees per step as visual
 * feedback. Mission editor bus events decide whether the control is shown and set its starting
 * angle. onStart attaches the touch listener and subscribes to the bus, and onStop detaches the
 * listener and disposes the subscription. The rotation flag and the last touch position are kept
 * across a stop/start pair.
 */
package si.cynevia.pilot.structureRotation

import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import kotlin.math.roundToInt
import si.cynevia.pilot.R
import si.cynevia.pilot.bus.missionEditor.MissionEditorBus
import si.cynevia.pilot.bus.missionEditor.events.MissionEditDisabledEvent
import si.cynevia.pilot.bus.missionEditor.events.MissionEditEnabledEvent
import si.cynevia.pilot.bus.missionEditor.events.MissionEditorCommunicationEvent
import si.cynevia.pilot.bus.missionEditor.events.MissionStructureCreatedEvent
import si.cynevia.pilot.bus.missionEditor.events.MissionStructureDeletedEvent
import si.cynevia.pilot.bus.missionSettings.MissionSettingsBus
import si.cynevia.pilot.bus.missionSettings.events.structureRotation.SettingStructureRotationChangedEvent
import si.cynevia.pilot.missionEditor.model.MissionType

class StructureRotationConsumer(private val missionType: MissionType,
                                private val editorBus: MissionEditorBus,
                                private val settingsBus: MissionSettingsBus) {

    /**
     * Set only between onStart and onStop; while it is null, every handler leaves the view alone.
     */
    private var rotationView: StructureRotationView? = null
    /**
     * A new instance is made on each onStart, because a disposed CompositeDisposable cannot take
     * new subscriptions.
     */
    private var compositeDisposable: CompositeDisposable? = null

    /**
     * Kept from the last structure-created or structure-deleted event so that handleEditEnabled
     * knows whether it may show the control.
     */
    private var isRotationEnabled = true
    /**
     * Raw Y of the last touch point that produced a step, or of the last ACTION_DOWN; structure
     * events reset it to 0.
     */
    private var prevY = 0f

    /**
     * Always returns true, so the view consumes the whole gesture and keeps getting its move
     * events.
     */
    private val touchListener: View.OnTouchListener = object : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> prevY = event.rawY
                MotionEvent.ACTION_MOVE -> {
                    val diff = event.rawY - prevY
                    // small movements accumulate until they exceed the threshold
                    if (diff > -2f && diff < 2f) {
                        return true
                    }
                    // Two pixels make one step: a 6 px downward drag gives +3, which is published
                    // as 3 and turns the image 6 degrees counter-clockwise; 7 px gives 3.5, which
                    // rounds to 4.
                    val intDelta = (diff/2).roundToInt()
                    if (intDelta != 0) {
                        settingsBus.publish(SettingStructureRotationChangedEvent(intDelta))
                        val imageView = v.findViewById<ImageView>(R.id.iv_rotationBackground)
                        imageView.rotation -= intDelta * 2
                    }
                    // Measuring the next step from here drops any part of the drag lost to
                    // rounding rather than carrying it over.
                    prevY = event.rawY
                }
            }
            return true
        }
    }


    fun onStart(rotationView: StructureRotationView) {
        rotationView.setOnTouchListener(touchListener)
        this.rotationView = rotationView
        val compositeDisposable = CompositeDisposable()
        observeMissionEditorBus(compositeDisposable)
        this.compositeDisposable = compositeDisposable
    }

    /**
     * isRotationEnabled and prevY are not reset here, so they still hold their values at the next
     * onStart.
     */
    fun onStop() {
        rotationView?.setOnTouchListener(null)
        compositeDisposable?.dispose()
        rotationView = null
    }

    /**
     * Subscribes on an IO thread but delivers on the main thread, because the handlers change view
     * state. onError ignores the error, which ends the stream until the next onStart. Event types
     * other than the four matched ones are ignored.
     */
    private fun observeMissionEditorBus(compositeDisposable: CompositeDisposable) {
        compositeDisposable.add(
            editorBus.listen(MissionEditorCommunicationEvent::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<MissionEditorCommunicationEvent>() {
                    override fun onComplete() {}
                    override fun onError(e: Throwable) {}

                    override fun onNext(event: MissionEditorCommunicationEvent) {
                        when (event) {
                            is MissionStructureCreatedEvent -> handleStructureCreated(
                                event.isRotationEnabled,
                                event.rotation.toFloat()
                            )
                            is MissionStructureDeletedEvent -> handleStructureDeleted()
                            is MissionEditEnabledEvent -> handleEditEnabled()
                            is MissionEditDisabledEvent -> handleEditDisabled()
                        }
                    }
                })
        )
    }

    /**
     * The image shows -2 degrees per rotation unit, which matches the touch listener: an
     * initialRotation of 15 gives -30 degrees, and 15.5 is truncated to -31. The flag is stored
     * even when no view is attached.
     */
    fun handleStructureCreated(isRotationEnabled: Boolean, initialRotation: Float) {
        this.isRotationEnabled = isRotationEnabled
        rotationView?.let {
            prevY = 0f
            it.findViewById<ImageView>(R.id.iv_rotationBackground).rotation = (-2 * initialRotation).toInt().toFloat()
            it.visibility = if (isRotationEnabled) View.VISIBLE else View.GONE
        }
    }

    /**
     * Clearing the flag keeps the control hidden through later edit-enabled events until a new
     * structure allows rotation.
     */
    fun handleStructureDeleted() {
        isRotationEnabled = false
        rotationView?.let {
            prevY = 0f
            it.findViewById<ImageView>(R.id.iv_rotationBackground).rotation = 0f
            it.visibility = View.GONE
        }
    }

    /**
     * If the flag is false, visibility is left as it is.
     */
    fun handleEditEnabled() {
        if (isRotationEnabled) {
            rotationView?.let {
                it.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Hides the control whatever the flag says, and leaves the flag unchanged for the next enable.
     */
    fun handleEditDisabled() {
        rotationView?.let {
            it.visibility = View.GONE
        }
    }
}
