/*
 * Shows a translucent statistics panel that turns mission figures into text: distance, area,
 * flight time, bounding size, ground size per pixel and photo counts. Each setter reads the unit
 * system from the injected settings on every call, so a change in settings shows up on the next
 * update. Every constructor runs initView, which inflates the layout and injects appSettings; no
 * setter may run before that. The panel consumes all touches.
 */
package si.cynevia.pilot.missionEditor.statistics

import android.content.Context
import android.os.Looper
import android.util.AttributeSet
import android.util.Size
import android.view.MotionEvent
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import java.text.SimpleDateFormat

import javax.inject.Inject

import kotlin.math.roundToInt

import kotlinx.android.synthetic.main.view_statistics.view.*

import si.cynevia.pilot.PilotApplication
import si.cynevia.pilot.R
import si.cynevia.pilot.helpers.AppSettings
import si.cynevia.pilot.helpers.roundTo
import si.cynevia.pilot.helpers.UnitConverter

class StatisticsView : ConstraintLayout {
    @Inject
    lateinit var appSettings: AppSettings
    /**
     * Formats milliseconds as minutes and seconds; setDuration converts its seconds before calling
     * it.
     */
    private val timeFormat = SimpleDateFormat("mm:ss")
    private val mainLooper =  Looper.getMainLooper()
    private val unitConverter= UnitConverter()

    constructor(context: Context): super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs){
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr:Int) : super(context, attrs, defStyleAttr){
        initView(context)
    }

    /**
     * A null context skips inflation and injection, which leaves the text views and appSettings
     * unset.
     */
    private fun initView(context: Context?){
        if(context!=null){
            inflate(context, R.layout.view_statistics, this)
            // Fills appSettings, which every setter except setNumPhotos reads.
            PilotApplication.instance.mainComponent.inject(this)
            setBackgroundColor(ContextCompat.getColor(context, R.color.transparentGrey))
            with(resources.displayMetrics) {
                // Converts 4 dp to pixels; at density 2.0 the padding is 8 px on each side.
                val paddingPx = (4 * density).toInt()
                setPadding(paddingPx, paddingPx, paddingPx, paddingPx)
            }
        }
    }

    private fun updateTextView(textView: TextView, value:String){
        textView.text = value
    }

    /**
     * Takes metres; the imperial branch converts and rounds to whole feet.
     */
    fun setDistance(distance:Int){
        val dimension = when (appSettings.unitType){
            UnitConverter.UNIT_TYPE.METRIC -> "$distance ${UnitConverter.METRIC_UNIT.M.symbol}"
            UnitConverter.UNIT_TYPE.IMPERIAL -> "${unitConverter.convertMetersToFeet(distance.toDouble()).roundToInt()} ${UnitConverter.IMPERIAL_UNIT.FT.symbol}"
        }
        this.updateTextView(this.tv_distance, dimension)
    }

    /**
     * Takes square metres and picks a unit by size, e.g. 50 stays in M2, 2500 becomes 25.0 in A,
     * and 150000 becomes 15.0 in HA.
     */
    fun setArea(area:Double){
        val areaConverted: Double
        val areaUnit: UnitConverter.METRIC_UNIT

        when {
            area < 100 -> {
                areaConverted = area.roundTo(2)
                areaUnit = UnitConverter.METRIC_UNIT.M2
            }
            area < 10000 -> {
                areaConverted = (area/100).roundTo(2)
                areaUnit = UnitConverter.METRIC_UNIT.A
            }
            else -> {
                areaConverted = (area/10000).roundTo(2)
                areaUnit = UnitConverter.METRIC_UNIT.HA
            }
        }

        // The imperial value starts from the area already scaled and rounded to two places, then
        // converts it to whole square feet.
        if(appSettings.unitType == UnitConverter.UNIT_TYPE.IMPERIAL){
            val areaInFeet = unitConverter.convertMetricToImperial(areaConverted, areaUnit, UnitConverter.IMPERIAL_UNIT.FT2)
            this.updateTextView(this.tv_area, "${areaInFeet.roundToInt()} ${UnitConverter.IMPERIAL_UNIT.FT2.symbol}")
        }
        else{
            this.updateTextView(this.tv_area, "$areaConverted ${areaUnit.symbol}")
        }
    }

    /**
     * Seconds times 1000 gives milliseconds, e.g. 90.0 becomes 90000 and shows as 01:30.
     */
    fun setDuration(seconds:Double){
        this.updateTextView(this.tv_duration, timeFormat.format(seconds * 1000))
    }

    /**
     * Width and height are taken as metres; in imperial mode each is converted and rounded
     * separately.
     */
    fun setDimensions(dimen:Size){
        val dimension = when (appSettings.unitType){
            UnitConverter.UNIT_TYPE.METRIC -> "${dimen.width} x ${dimen.height} ${UnitConverter.METRIC_UNIT.M.symbol}"
            UnitConverter.UNIT_TYPE.IMPERIAL -> "${unitConverter.convertMetersToFeet(dimen.width.toDouble()).roundToInt()} x ${unitConverter.convertMetersToFeet(dimen.height.toDouble()).roundToInt()} ${UnitConverter.IMPERIAL_UNIT.FT.symbol}"
        }
        this.updateTextView(this.tv_boundingArea, dimension)
    }

    /**
     * Input is metres per pixel: 0.0123 times 100 gives 1.23 cm/px. In imperial mode that rounded
     * centimetre value is converted to inches and rounded again.
     */
    fun setPixelSize(pixelWidth:Double){
        val pixelSizeConverted = (pixelWidth * 100).roundTo(2)
        val resultString = when (appSettings.unitType){
            UnitConverter.UNIT_TYPE.METRIC -> "$pixelSizeConverted ${UnitConverter.METRIC_UNIT.CM.symbol}/px"
            UnitConverter.UNIT_TYPE.IMPERIAL -> {
                unitConverter.convertCentimetersToInch(pixelSizeConverted).roundTo(2).toString() + " ${UnitConverter.IMPERIAL_UNIT.IN.symbol}/px"
            }
        }
        this.updateTextView(this.tv_gsd, resultString)
    }

    /**
     * With no photos captured yet, only the expected count shows (e.g. "120"); after that it reads
     * "35/120".
     */
    fun setNumPhotos(capturedPhotos: Int, expectedPhotos: Int) {
        if(capturedPhotos > 0){
            this.tv_numPhotos.text = "$capturedPhotos/$expectedPhotos"
        }
        else {
            this.tv_numPhotos.text = "$expectedPhotos"
        }
    }

    /**
     * Always returns true, so touches on the panel are never passed on.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Block click-through
        return true
    }

}
