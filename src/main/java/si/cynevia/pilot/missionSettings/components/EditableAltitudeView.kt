/*
 * Shows an editable whole-number altitude with its allowed range and unit, reading the unit system
 * from injected app settings. Callers pass bounds and a starting value in meters, and in imperial
 * mode initialize converts them to rounded feet for display. A text watcher added by initialize
 * checks each edit against the bounds in the display unit and passes accepted values to the
 * callback, converted back to meters. setValue takes meters and rewrites the field, so its value
 * goes through the same watcher.
 */
package si.cynevia.pilot.missionSettings.components

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

import javax.inject.Inject

import kotlin.math.roundToInt

import kotlinx.android.synthetic.main.view_editable_altitude.view.*

import si.cynevia.pilot.PilotApplication
import si.cynevia.pilot.R
import si.cynevia.pilot.helpers.AppSettings
import si.cynevia.pilot.helpers.UnitConverter

class EditableAltitudeView : ConstraintLayout {

    @Inject
    lateinit var appSettings: AppSettings

    /**
     * Read from settings once in initView, and initialize depends on it already being set.
     */
    private lateinit var unitType: UnitConverter.UNIT_TYPE
    private val unitConverter = UnitConverter()

    private var minValue = 1
    private var maxValue = 200
    private var value = 50

    /**
     * Bounds and value in the unit shown on screen; they equal the meter fields unless the
     * settings are imperial.
     */
    private var minValueFt = 1
    private var maxValueFt = 200
    private var valueFt = 50
    private var isMetric = true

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
        inflate(context, R.layout.view_editable_altitude, this)
        // Injection must happen before the next line reads appSettings.
        PilotApplication.instance.mainComponent.inject(this)

        unitType = appSettings.unitType
    }

    /**
     * The field is filled before the watcher is attached, so this initial text never reaches the
     * callback.
     */
    fun initialize(min: Int, max: Int, initialValue: Int, handleValueChanged: ((Int) -> Unit)) {
        minValue = min
        maxValue = max

        minValueFt = min
        maxValueFt = max
        valueFt = initialValue

        isMetric = unitType == UnitConverter.UNIT_TYPE.METRIC
        if (!isMetric) {
            // Each bound is converted and rounded on its own, so the feet range shown to the user
            // is the same range the watcher checks against.
            minValueFt = unitConverter.convertMetersToFeet(min.toDouble()).roundToInt()
            maxValueFt = unitConverter.convertMetersToFeet(max.toDouble()).roundToInt()
            valueFt = unitConverter.convertMetersToFeet(initialValue.toDouble()).roundToInt()

            tv_range.text = "($minValueFt - $maxValueFt)"
            tv_unit.text = UnitConverter.IMPERIAL_UNIT.FT.symbol
            et_value.setText(valueFt.toString())
        } else {
            tv_range.text = "($min - $max)"
            tv_unit.text = UnitConverter.METRIC_UNIT.M.symbol
            et_value.setText(initialValue.toString())
        }

        et_value.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Empty or non-numeric text gives null and goes to showError without calling the
                // callback.
                val intValue = s.toString().toIntOrNull()
                if (intValue == null) {
                    showError("Field can't be empty")
                } else {
                    // A value outside either bound shows an error and never reaches the callback.
                    if ((isMetric && intValue < min) || (!isMetric && intValue < minValueFt)) {
                        showError("Value must be >= ${if (!isMetric) minValueFt else min}")
                    } else if ((isMetric && intValue > max) || (!isMetric && intValue > maxValueFt)) {
                        showError("Value must be <= ${if (!isMetric) maxValueFt else max}")
                    } else {
                        // The callback always receives the value in meters
                        if (!isMetric) {
                            valueFt = intValue
                            // Because the result is rounded to whole meters, nearby feet entries
                            // can report the same meter value.
                            value = unitConverter.convertFeetToMeters(intValue.toDouble())
                                .roundToInt()
                        } else {
                            value = intValue
                        }
                        handleValueChanged.invoke(value)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
    }

    /**
     * Once initialize has attached the watcher, setting the text here fires it, so an in-range
     * value also reaches the callback; in imperial mode the reported value is the rounded feet
     * converted back to meters.
     */
    fun setValue(value: Int) {
        this.value = value
        if (!isMetric) {
            valueFt = unitConverter.convertMetersToFeet(value.toDouble()).roundToInt()
            et_value.setText(valueFt.toString())
        } else {
            et_value.setText(value.toString())
        }
    }

    private fun showError(message: String) {
    }
}
