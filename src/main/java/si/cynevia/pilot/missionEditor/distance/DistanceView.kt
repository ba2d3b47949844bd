/*
 * A small translucent panel that shows the drone's distance as text and its direction as a rotated
 * arrow image. Every constructor inflates the same layout and injects settings. The values come
 * through setDistance and setHeading, and the distance text follows the metric or imperial unit
 * choice in AppSettings.
 */
package si.cynevia.pilot.missionEditor.distance

import android.content.Context
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import javax.inject.Inject
import kotlin.math.roundToInt
import si.cynevia.pilot.PilotApplication
import si.cynevia.pilot.R
import si.cynevia.pilot.helpers.AppSettings
import si.cynevia.pilot.helpers.UnitConverter
import si.cynevia.pilot.helpers.UnitConverter.UNIT_TYPE

class DistanceView : LinearLayout {

    constructor(context: Context) : super(
        context
    ) {
        initView(context)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(
        context,
        attributeSet
    ) {
        initView(context)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    ) {
        initView(context)
    }

    private fun initView(context: Context?) {
        context?.let {
            inflate(it, R.layout.view_distance, this)
            // Injection happens during construction, so appSettings is set before any setDistance
            // call can read it.
            PilotApplication.instance.mainComponent.inject(this)

            setBackgroundColor(ContextCompat.getColor(it, R.color.transparentGrey))
            // Four density-independent pixels are converted to pixels: at density 2.0 the padding
            // is 8 px.
            val padding = (4 * resources.displayMetrics.density).toInt()

            this.setPadding(padding, padding, padding, padding)
        }
    }

    private fun updateTextView(textView: TextView, value: String) {
        textView.text = value
    }

    private fun updateImageView(imageView: ImageView, angle: Float) {
        imageView.rotation = angle
    }

    /**
     * Every touch is reported as handled, so touches on the panel are not passed on to views
     * underneath it.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return true
    }

    @Inject
    lateinit var appSettings: AppSettings

    private val unitConverter = UnitConverter()
    @Suppress("unused")
    private val mainLooper = Looper.getMainLooper()

    fun setDistance(distance: Int) {
        // -1 is the caller's marker for unknown distance and clears the text instead of showing a
        // number.
        if (distance == -1) {
            updateTextView(findViewById(R.id.tv_droneDistance), "")
        } else {
            val distanceText = when (appSettings.unitType) {
                UNIT_TYPE.METRIC -> {
                    "$distance ${UnitConverter.METRIC_UNIT.M.symbol}"
                }
                UNIT_TYPE.IMPERIAL -> {
                    // Feet are rounded to the nearest whole number, so 328.08 is displayed as 328.
                    val feet = unitConverter.convertMetersToFeet(distance.toDouble())
                    "${feet.roundToInt()} ${UnitConverter.IMPERIAL_UNIT.FT.symbol}"
                }
            }
            updateTextView(findViewById(R.id.tv_droneDistance), distanceText)
        }
    }

    fun setHeading(heading: Float) {
        updateImageView(findViewById(R.id.iv_droneDirectionArrow), heading)
    }
}
