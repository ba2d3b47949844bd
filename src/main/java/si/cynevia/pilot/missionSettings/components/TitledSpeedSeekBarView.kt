package si.cynevia.pilot.missionSettings.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import javax.inject.Inject
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.view_titled_seekbar.view.*
import si.cynevia.pilot.PilotApplication
import si.cynevia.pilot.R
import si.cynevia.pilot.helpers.AppSettings
import si.cynevia.pilot.helpers.UnitConverter

/**
 * Speed slider that displays whole metres or feet per second but always reports metres per second
 * to callers. The unit comes from appSettings once, at construction.
 */
class TitledSpeedSeekBarView : ConstraintLayout {
    @Inject lateinit var appSettings: AppSettings

    private var title: String = ""
    private var valueUnit: String = ""
    private lateinit var unitType: UnitConverter.UNIT_TYPE
    private var minimumOffset: Int = 0 // offset can be used to implement a minimum value which is non-zero
    private var maximumValue: Int = 100

    private val unitConverter: UnitConverter = UnitConverter()

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    override fun setEnabled(enabled: Boolean) {
        seekbar.isEnabled = enabled
    }

    /**
     * Takes a metric limit. Imperial is capped at 30 ft/s, so 12 m/s becomes about 39 ft but shows
     * 30.
     */
    fun setMaxValue(value: Double) {
        valueUnit = getValueSymbol(unitType) + "/s"

        when (unitType) {
            UnitConverter.UNIT_TYPE.METRIC -> {
                // toInt() truncates, so 7.9 m/s gives a maximum of 7.
                maximumValue = value.toInt()
            }
            UnitConverter.UNIT_TYPE.IMPERIAL -> {
                maximumValue = min(unitConverter.convertMetersToFeet(value).toInt(), 30)
            }
        }

        setupUI()
    }

    private fun initView(context: Context) {
        // Inflate the view_titled_seekbar.xml layout into this custom view.
        View.inflate(context, R.layout.view_titled_seekbar, this)

        // Injection has to run before appSettings is read on the next line, or the lateinit access
        // throws.
        PilotApplication.instance.mainComponent.inject(this)

        unitType = appSettings.unitType

        valueUnit = getValueSymbol(unitType) + "/s"
        minimumOffset = getMinOffset(unitType)
        maximumValue = getMaxValue(unitType)

        title = "Max Speed"

        setupUI()
    }

    private fun getValueSymbol(unitType: UnitConverter.UNIT_TYPE): String {
        return when (unitType) {
            UnitConverter.UNIT_TYPE.METRIC -> UnitConverter.METRIC_UNIT.M.symbol
            UnitConverter.UNIT_TYPE.IMPERIAL -> UnitConverter.IMPERIAL_UNIT.FT.symbol
        }
    }

    /**
     * Imperial starts at 3 ft/s, roughly the metric minimum of 1 m/s.
     */
    private fun getMinOffset(unitType: UnitConverter.UNIT_TYPE): Int {
        return when (unitType) {
            UnitConverter.UNIT_TYPE.METRIC -> 1
            UnitConverter.UNIT_TYPE.IMPERIAL -> 3
        }
    }

    private fun getMaxValue(unitType: UnitConverter.UNIT_TYPE): Int {
        return when (unitType) {
            UnitConverter.UNIT_TYPE.METRIC -> 10
            UnitConverter.UNIT_TYPE.IMPERIAL -> 30
        }
    }

    private fun setupUI() {
        tv_title.text = title

        // The bar spans max minus min, so metric defaults to 0..9 and imperial to 0..27.
        seekbar.max = maximumValue - minimumOffset
    }

    /**
     * Ensures the value is not below the minimum bound of the seekbar.
     * @param value The value to be checked.
     * @return The value if it is not below the minimum, otherwise the minimum offset.
     */
    private fun putValueInBorders(value: Int): Int {
        // Only the lower bound is clamped here. The SeekBar itself clamps values above max.
        return if (value < minimumOffset) minimumOffset else value
    }

    fun initialize(
        initialValue: Double,
        handleValueChanged: (Double) -> Unit,
        funOnStartTouch: (() -> Unit)?,
        funOnStopTouch: ((Double) -> Unit)?
    ) {
        val initialValueConverted = if (unitType == UnitConverter.UNIT_TYPE.IMPERIAL)
            // Callers pass metres. Converting to feet and then rounding means 2 m gives about 6.56
            // ft and a start of 7.
            unitConverter.convertMetersToFeet(initialValue)
        else
            initialValue

        val initialValueInt = initialValueConverted.roundToInt()

        // The progress of the seekbar is set to the initial value minus the minimum offset.
        // This ensures that the seekbar is within its range.
        seekbar.progress = putValueInBorders(initialValueInt) - minimumOffset

        // The text of the TextView that displays the seekbar's value is set from the progress the
        // bar kept, so a value above the maximum shows the maximum, as the bar does.
        tv_value.text = "${seekbar.progress + minimumOffset}$valueUnit"

        seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val value = progress + minimumOffset

                tv_value.text = "$value$valueUnit"

                if (unitType == UnitConverter.UNIT_TYPE.IMPERIAL) {
                    // The displayed integer in feet is converted back to metres, so callers get
                    // values such as 7 ft, about 2.13 m, not whole metres.
                    handleValueChanged(unitConverter.convertFeetToMeters(value.toDouble()))
                } else {
                    handleValueChanged(value.toDouble())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                funOnStartTouch?.invoke()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val value = seekbar.progress + minimumOffset

                if (unitType == UnitConverter.UNIT_TYPE.IMPERIAL) {
                    funOnStopTouch?.invoke(unitConverter.convertFeetToMeters(value.toDouble()))
                } else {
                    funOnStopTouch?.invoke(value.toDouble())
                }
            }
        })
    }

    /**
     * Takes metres like initialize(), converted to feet for imperial before it becomes progress.
     * The bar is measured in the displayed unit.
     */
    fun setValue(value: Double) {
        val valueConverted = if (unitType == UnitConverter.UNIT_TYPE.IMPERIAL)
            unitConverter.convertMetersToFeet(value)
        else
            value

        val valueInt = valueConverted.roundToInt()

        // The progress of the seekbar is set to the value minus the minimum offset.
        // This ensures that the seekbar is within its range.
        seekbar.progress = putValueInBorders(valueInt) - minimumOffset
    }
}
