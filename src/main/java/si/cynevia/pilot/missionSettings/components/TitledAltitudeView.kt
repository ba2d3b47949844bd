/*
 * Presents an altitude picker whose positions map to fixed steps: 5 m from 10 to 300 in metric, or
 * 10 ft from 30 to 1000 in imperial, chosen from injected settings when the view is built.
 * initView sets the step, the picker range and the labels. initialize then places the picker at a
 * starting altitude given in meters and attaches a listener. Each change recolors the text by
 * height and reports the altitude to the callback in meters.
 */
package si.cynevia.pilot.missionSettings.components

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

import javax.inject.Inject

import kotlin.math.min
import kotlin.math.roundToInt

import kotlinx.android.synthetic.main.view_titled_altitude.view.*

import si.cynevia.pilot.PilotApplication
import si.cynevia.pilot.R
import si.cynevia.pilot.helpers.AppSettings
import si.cynevia.pilot.helpers.UnitConverter
import si.cynevia.pilot.helpers.UnitConverter.IMPERIAL_UNIT
import si.cynevia.pilot.helpers.UnitConverter.METRIC_UNIT
import si.cynevia.pilot.helpers.UnitConverter.UNIT_TYPE

class TitledAltitudeView : ConstraintLayout {

    @Inject
    lateinit var appSettings: AppSettings

    /**
     * Display-unit altitude per picker position; a position times this step equals its label.
     */
    private var intervalStep = 0
    private lateinit var unitType: UnitConverter.UNIT_TYPE
    private val unitConverter = UnitConverter()
    private val argbEvaluator = ArgbEvaluator()

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }

    private fun initView(context: Context) {
        inflate(context, R.layout.view_titled_altitude, this)
        PilotApplication.instance.mainComponent.inject(this)

        unitType = appSettings.unitType

        // The step must be set before getInterval runs below, since the labels are built from it.
        when (unitType) {
            UNIT_TYPE.METRIC -> intervalStep = 5
            UNIT_TYPE.IMPERIAL -> intervalStep = 10
        }

        setMinMaxValue(unitType)

        altitudePicker.displayedValues = getInterval(unitType).toTypedArray()
        altitudePicker.setWrapSelectorWheel(false)

        tv_value.text = getSymbolForUnitType(unitType)
    }

    override fun setEnabled(enabled: Boolean) {
        altitudePicker.isEnabled = enabled
    }

    /**
     * Ranges match the label lists: metric positions 2..60 are 59 entries and 10..300 step 5 also
     * gives 59, so position 2 shows 10; imperial 3..100 and 30..1000 step 10 both give 98.
     */
    private fun setMinMaxValue(unitType: UNIT_TYPE) {
        when (unitType) {
            UNIT_TYPE.METRIC -> {
                altitudePicker.minValue = 2
                altitudePicker.maxValue = 60
            }
            UNIT_TYPE.IMPERIAL -> {
                altitudePicker.minValue = 3
                altitudePicker.maxValue = 100
            }
        }
    }

    private fun getInterval(unitType: UNIT_TYPE): MutableList<String> {
        val tempList = mutableListOf<String>()
        when (unitType) {
            UNIT_TYPE.METRIC -> {
                for (i in 10..300 step intervalStep) {
                    tempList.add("$i")
                }
            }
            UNIT_TYPE.IMPERIAL -> {
                for (i in 30..1000 step intervalStep) {
                    tempList.add("$i")
                }
            }
        }

        return tempList
    }

    private fun getSymbolForUnitType(unitType: UNIT_TYPE): String {
        var symbol = ""
        when (unitType) {
            UNIT_TYPE.METRIC -> symbol = METRIC_UNIT.M.symbol
            UNIT_TYPE.IMPERIAL -> symbol = IMPERIAL_UNIT.FT.symbol
        }
        return symbol
    }

    private fun setColorBasedOnValue(value: Double, unitType: UNIT_TYPE) {
        val valueInMeters = when (unitType) {
            UNIT_TYPE.METRIC -> value
            UNIT_TYPE.IMPERIAL -> unitConverter.convertFeetToMeters(value)
        }

        // Below 100 m the text stays black. From there it blends yellow toward red, as the
        // fraction goes from about 0.33 at 100 m to 1.0 at 300 m; above 300 m (1000 ft is about
        // 305 m) it stays at 1.0, pure red.
        if (valueInMeters < 100) {
            altitudePicker.setTextColorResource(R.color.colorBlack)
            altitudePicker.setSelectedTextColorResource(R.color.colorBlack)
        } else {
            // The red channel of both colors is at least 0xCC and their alpha is zero, so
            // toHexString yields exactly six digits and parseColor reads them as an opaque RGB
            // color.
            val fraction = min(valueInMeters.toFloat() / 300f, 1f)
            val blendedColor = argbEvaluator.evaluate(
                fraction,
                Integer.valueOf(0xCCCC00),
                Integer.valueOf(0xFF0000)
            ) as Int
            val hexColor = "#" + Integer.toHexString(blendedColor)
            val colorInHex = Color.parseColor(hexColor)
            altitudePicker.setTextColor(colorInHex)
            altitudePicker.setSelectedTextColor(colorInHex)
        }
    }

    fun initialize(
        initialValue: Double,
        handleValueChanged: ((Double) -> Unit),
        funOnStartTouch: (() -> Unit)?,
        funOnStopTouch: ((Double) -> Unit)?
    ) {
        // The incoming value is in meters, while the picker works in the display unit.
        val startValue = when (unitType) {
            UNIT_TYPE.METRIC -> initialValue
            UNIT_TYPE.IMPERIAL -> unitConverter.convertMetersToFeet(initialValue)
        }
        // Rounded to the nearest position: 52 m gives 52 / 5 = 10.4, so position 10, shown as 50.
        altitudePicker.value = (startValue / intervalStep).roundToInt()

        // Coloring is applied once here so the starting text matches the height before any change.
        setColorBasedOnValue(startValue, unitType)

        altitudePicker.setOnValueChangedListener { picker, oldVal, newVal ->
            // Picker index times the step gives the altitude in the display unit
            val value = newVal * intervalStep.toDouble()

            setColorBasedOnValue(value, unitType)

            if (unitType == UnitConverter.UNIT_TYPE.IMPERIAL)
                handleValueChanged.invoke(unitConverter.convertFeetToMeters(value))
            else
                handleValueChanged.invoke(value)
        }
    }
}
