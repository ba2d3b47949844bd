/*
 * Overlay that shows preflight progress. It inflates a layout with loading, disconnected and
 * connected sections and switches which one is visible. It tints each check's ImageView by its
 * ComponentState and shows upload progress and the start button. The background colour of each
 * indicator doubles as its stored state: updateViewBasedOnState writes it and getState reads it
 * back by comparing it with the three colours loaded in initView. Every constructor runs initView
 * first, and resetAllViews returns all checks to WAITING and the overlay to its loading section.
 */
package si.cynevia.pilot.preflightCheck

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import si.cynevia.pilot.R

class PreflightView : ConstraintLayout {

    private var colorFilterWaiting: ColorFilter? = null
    private var colorFilterResolved: ColorFilter? = null
    private var colorFilterFailed: ColorFilter? = null

    /**
     * Background colours for WAITING, RESOLVED and FAILED, loaded in initView; getState depends on
     * them equalling the colours updateViewBasedOnState wrote.
     */
    private var colorWaiting: Int = 0
    private var colorResolved: Int = 0
    private var colorFailed: Int = 0


    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private fun initView(context: Context) {
        // Inflating must come first, because setLoadingView below looks up child views that exist
        // only once the layout is attached to this view.
        inflate(context, R.layout.view_preflight_check, this)
        setBackgroundColor(ContextCompat.getColor(context, R.color.transparentBlack))
        setLoadingView()
        colorWaiting = ContextCompat.getColor(context, R.color.clear)
        colorResolved = ContextCompat.getColor(context, R.color.preflightSuccess)
        colorFailed = ContextCompat.getColor(context, R.color.preflightError)

        // SRC_IN keeps a drawable's shape and replaces its colour with the state colour.
        colorFilterWaiting = PorterDuffColorFilter(colorWaiting, PorterDuff.Mode.SRC_IN)
        colorFilterResolved = PorterDuffColorFilter(colorResolved, PorterDuff.Mode.SRC_IN)
        colorFilterFailed = PorterDuffColorFilter(colorFailed, PorterDuff.Mode.SRC_IN)
    }

    fun getDefaultImage(): Bitmap {
        // Decodes a new bitmap from resources on every call.
        return BitmapFactory.decodeResource(context.resources, R.drawable.default_ad)
    }

    fun setLoadingView() {
        // Clearing the camera text also hides the camera divider.
        setCameraText("")
        // Dims the title until a drone is connected.
        findViewById<TextView>(R.id.tv_title).alpha = 0.2f
        findViewById<View>(R.id.drone_loading_content).visibility = View.VISIBLE
        findViewById<View>(R.id.drone_disconnected_content).visibility = View.GONE
        findViewById<View>(R.id.drone_connected_content).visibility = View.GONE
    }
    fun setDroneDisconnectedView() {
        setCameraText("")
        findViewById<TextView>(R.id.tv_title).alpha = 0.2f
        findViewById<View>(R.id.drone_loading_content).visibility = View.GONE
        findViewById<View>(R.id.drone_disconnected_content).visibility = View.VISIBLE
        findViewById<View>(R.id.drone_connected_content).visibility = View.GONE
    }
    /**
     * Unlike the other two sections, this one leaves the camera text unchanged.
     */
    fun setDroneConnectedView() {
        findViewById<TextView>(R.id.tv_title).alpha = 1.0f
        findViewById<View>(R.id.drone_loading_content).visibility = View.GONE
        findViewById<View>(R.id.drone_disconnected_content).visibility = View.GONE
        findViewById<View>(R.id.drone_connected_content).visibility = View.VISIBLE
    }


    /**
     * The background colour is both what the user sees and the state that getState reads back
     * later.
     */
    fun updateViewBasedOnState(imageView: ImageView, state: ComponentState) {
        when (state) {
            ComponentState.WAITING -> imageView.setBackgroundColor(colorWaiting)
            ComponentState.RESOLVED -> imageView.setBackgroundColor(colorResolved)
            ComponentState.FAILED -> imageView.setBackgroundColor(colorFailed)
        }
    }

    fun getState(imageView: ImageView): ComponentState {
        // The cast needs a plain colour background, which setBackgroundColor provides; any other
        // background type throws ClassCastException.
        var color = (imageView.background as ColorDrawable).color
        if (color == colorWaiting) return ComponentState.WAITING
        if (color == colorResolved) return ComponentState.RESOLVED
        if (color == colorFailed) return ComponentState.FAILED
        // A colour matching none of the three is treated as WAITING.
        return ComponentState.WAITING
    }

    fun setCameraText(text: String) {
        findViewById<TextView>(R.id.tv_camera).text = text
        // An empty string hides the divider, and any other text shows it.
        findViewById<View>(R.id.divider_title_camera).visibility = if(text.isEmpty()) View.GONE else View.VISIBLE
    }

    fun setStartButtonEnabled(){
        findViewById<ImageView>(R.id.btn_startMission).visibility = View.VISIBLE
    }
    fun setStartButtonDisabled(){
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        findViewById<ImageView>(R.id.btn_startMission).visibility = View.INVISIBLE
    }

    fun setWaitingUpload() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
    }
    fun stopWaitingUpload() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
    }

    fun resetAllViews() {
        // The text is set directly here, so the divider stays as it was until setLoadingView below
        // clears the text again through setCameraText.
        findViewById<TextView>(R.id.tv_camera).text = ""
        // Returns all nine check indicators to WAITING.
        updateViewBasedOnState(
            findViewById(R.id.btn_compassError),
            ComponentState.WAITING
        )
        updateViewBasedOnState(
            findViewById(R.id.btn_cameraSettingUp),
            ComponentState.WAITING
        )
        updateViewBasedOnState(
            findViewById(R.id.btn_homepointSet),
            ComponentState.WAITING
        )
        updateViewBasedOnState(
            findViewById(R.id.btn_droneStorage),
            ComponentState.WAITING
        )
        updateViewBasedOnState(
            findViewById(R.id.btn_droneBattery),
            ComponentState.WAITING
        )
        updateViewBasedOnState(
            findViewById(R.id.btn_droneGps),
            ComponentState.WAITING
        )
        updateViewBasedOnState(
            findViewById(R.id.btn_droneCloseToGrid),
            ComponentState.WAITING
        )
        updateViewBasedOnState(
            findViewById(R.id.btn_flightMode),
            ComponentState.WAITING
        )
        updateViewBasedOnState(
            findViewById(R.id.btn_missionUploading),
            ComponentState.WAITING
        )
        // Then hides upload progress, shows the loading section and hides the start button.
        stopWaitingUpload()
        setLoadingView()
        setStartButtonDisabled()

    }

    // Consumes every touch so nothing below the overlay receives it
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return true
    }


}
