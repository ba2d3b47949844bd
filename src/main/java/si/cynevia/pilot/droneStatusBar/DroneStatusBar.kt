/*
 * A compound view that shows drone telemetry (flight mode, satellites, horizontal and vertical
 * speed, altitude and battery), inflated from a layout and switched between a connected panel, a
 * disconnected panel and a lost-signal banner. Construction injects settings, inflates the layout,
 * then starts in disconnected mode with the telemetry containers visible. Callers push raw values
 * through the setters, which format them in metric or imperial units according to the injected
 * settings and write them to the text views. The connection and signal methods only toggle
 * visibility, except disconnecting, which also resets every field to N/A.
 */
package si.cynevia.pilot.droneStatusBar

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import javax.inject.Inject

import kotlinx.android.synthetic.main.view_drone_status_bar.view.*

import si.cynevia.pilot.PilotApplication
import si.cynevia.pilot.R
import si.cynevia.pilot.helpers.AppSettings
import si.cynevia.pilot.helpers.roundTo
import si.cynevia.pilot.helpers.UnitConverter

class DroneStatusBar : LinearLayout {

    /**
     * Filled by the injection in initView; the unit setters read it, so they can only be called
     * once construction has finished.
     */
    @Inject
    lateinit var appSettings: AppSettings

    private val unitConverter = UnitConverter()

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
        // Injection must come before any setter reads appSettings, and inflation must come before
        // setGradient and the visibility calls, because those touch views from the inflated
        // layout.
        PilotApplication.instance.mainComponent.inject(this)
        View.inflate(context, R.layout.view_drone_status_bar, this)
        setGradient()
        setDroneDisconnectedMode()
        setFoundSignal()
    }

    private fun updateTextView(textView: TextView, value: String) {
        // run is Kotlin's scope function, so the text is set at once on the calling thread; the
        // handler is only the receiver of the block.
        handler.run {
            textView.text = value
        }
    }

    private fun resetAllFields() {
        updateTextView(tv_mode, "N/A")
        updateTextView(tv_satellites, "N/A")
        updateTextView(tv_horizontalSpeed, "N/A")
        updateTextView(tv_verticalSpeed, "N/A")
        updateTextView(tv_altitude, "N/A")
        updateTextView(tv_battery, "N/A")
    }

    private fun setGradient() {
        // Four stops from left to right, with the outer pair equal and the inner pair equal, so
        // the lost-signal banner shows a band of one color between edges of another.
        val gd = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                intArrayOf(0xFFF3F4F7.toInt(), 0xFFE8AD53.toInt(), 0xFFE8AD53.toInt(), 0xFFF3F4F7.toInt()))
        cl_containerLostSignal.background = gd
    }

    fun setConnectedMode() {
        container_disconnected.visibility = View.GONE
        container_connected.visibility = View.VISIBLE
        // Returning to connected mode also restores the telemetry containers and hides the
        // lost-signal banner.
        setFoundSignal()
    }

    fun setDroneDisconnectedMode() {
        container_connected.visibility = View.GONE
        container_disconnected.visibility = View.VISIBLE
        resetAllFields()
    }

    fun setFlightMode(flightModeString: String) {
        updateTextView(tv_mode, flightModeString)
    }

    fun setSatelliteCount(numSatellites: Int) {
        updateTextView(tv_satellites, numSatellites.toString())
    }

    fun setHorizontalSpeed(speed: Float) {
        // The value is rounded once before branching; in imperial mode that already rounded meter
        // value is converted and then rounded again, so the feet figure derives from the
        // one-decimal meters figure.
        val newSpeed = speed.toDouble().roundTo(1)
        val speedString = when (appSettings.unitType) {
            UnitConverter.UNIT_TYPE.METRIC -> "$newSpeed ${UnitConverter.METRIC_UNIT.M.symbol}/s"
            UnitConverter.UNIT_TYPE.IMPERIAL -> {
                val newSpeedInFeet = unitConverter.convertMetersToFeet(newSpeed).roundTo(1)
                "$newSpeedInFeet ${UnitConverter.IMPERIAL_UNIT.FT.symbol}/s"
            }
        }
        updateTextView(tv_horizontalSpeed, speedString)
    }

    fun setVerticalSpeed(speed: Float) {
        val newSpeed = speed.toDouble().roundTo(1)
        val speedString = when (appSettings.unitType) {
            UnitConverter.UNIT_TYPE.METRIC -> "$newSpeed ${UnitConverter.METRIC_UNIT.M.symbol}/s"
            UnitConverter.UNIT_TYPE.IMPERIAL -> {
                val newSpeedInFeet = unitConverter.convertMetersToFeet(newSpeed).roundTo(1)
                "$newSpeedInFeet ${UnitConverter.IMPERIAL_UNIT.FT.symbol}/s"
            }
        }
        updateTextView(tv_verticalSpeed, speedString)
    }

    fun setAltitude(altitude: Float) {
        val newAltitude = altitude.toDouble().roundTo(1)
        val altitudeString = when (appSettings.unitType) {
            UnitConverter.UNIT_TYPE.METRIC -> "$newAltitude ${UnitConverter.METRIC_UNIT.M.symbol}"
            UnitConverter.UNIT_TYPE.IMPERIAL -> {
                val newAltitudeInFeet = unitConverter.convertMetersToFeet(newAltitude).roundTo(1)
                "$newAltitudeInFeet ${UnitConverter.IMPERIAL_UNIT.FT.symbol}"
            }
        }
        updateTextView(tv_altitude, altitudeString)
    }

    fun setBattery(remainingPercentage: Int) {
        val batteryString = "$remainingPercentage %"
        updateTextView(tv_battery, batteryString)
        handler.run {
            // The threshold is inclusive: 30 turns the text red, while 31 keeps it black.
            if (remainingPercentage <= 30) {
                tv_battery.setTextColor(ContextCompat.getColor(context, R.color.red))
            } else {
                tv_battery.setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
            }
        }
    }

    fun setLostSignal() {
        // INVISIBLE keeps the containers' space in the layout while only the banner is shown.
        cl_containerSatellites.visibility = View.INVISIBLE
        cl_containerHorizontalSpeed.visibility = View.INVISIBLE
        cl_containerVerticalSpeed.visibility = View.INVISIBLE
        cl_containerAltitude.visibility = View.INVISIBLE
        cl_containerBattery.visibility = View.INVISIBLE
        cl_containerLostSignal.visibility = View.VISIBLE
    }

    fun setFoundSignal() {
        cl_containerSatellites.visibility = View.VISIBLE
        cl_containerHorizontalSpeed.visibility = View.VISIBLE
        cl_containerVerticalSpeed.visibility = View.VISIBLE
        cl_containerAltitude.visibility = View.VISIBLE
        cl_containerBattery.visibility = View.VISIBLE
        cl_containerLostSignal.visibility = View.GONE
    }
}
