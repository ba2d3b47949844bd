/*
 * A ConstraintLayout that shows a title, a SeekBar and a value label, with the title, unit,
 * minimum and maximum read from XML attributes. The SeekBar itself always starts at 0, so every
 * value going in has minimumOffset subtracted and every value coming out has it added back;
 * progress 0 therefore means the minimum. initView installs a listener that only updates the
 * label. initialize() replaces that listener with one that also reports changes to the caller.
 * setMinValue and setMaxValue recompute the bar's range from both bounds.
 */
package si.cynevia.pilot.missionSettings.components

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import kotlinx.android.synthetic.main.view_titled_seekbar.view.*
import si.cynevia.pilot.R

class TitledSeekBarView : ConstraintLayout {

    private var title: String = ""
    private var valueUnit: String = ""
    private var minimumOffset: Int = 0 // offset can be used to implement a minimum value which is non-zero
    private var maximumValue: Int = 100

    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        // Inflate the view_titled_seekbar.xml layout into this custom view.
        View.inflate(context, R.layout.view_titled_seekbar, this)

        if (attrs != null) {
            // Obtain a styled attributes object and retrieve values
            val values = context.theme
                .obtainStyledAttributes(
                    attrs,
                    R.styleable.TitledSeekBarView,
                    0, 0
                )

            try {
                val titleString = values.getString(R.styleable.TitledSeekBarView_title)
                if (!TextUtils.isEmpty(titleString)) {
                    title = titleString.toString()
                }

                val unitString = values.getString(R.styleable.TitledSeekBarView_valueUnit)
                if (!TextUtils.isEmpty(unitString)) {
                    valueUnit = unitString.toString()
                }

                minimumOffset = values.getInteger(R.styleable.TitledSeekBarView_minimumValue, 0)
                // A layout that omits maximumValue keeps the field's default of 100.
                maximumValue = values.getInteger(R.styleable.TitledSeekBarView_maximumValue, maximumValue)

            } finally {
                values.recycle()
            }
        }

        tv_title.text = title
        // The range is shifted by the offset: minimum 5 and maximum 20 give max 15, so progress
        // 0..15 is shown as 5..20.
        seekbar.max = maximumValue - minimumOffset

        seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // This listener only keeps the label in sync until initialize() replaces it.
                tv_value.text = "${minimumOffset + progress}$valueUnit"
            }
        })
    }

    /**
     * Only the inner SeekBar is enabled or disabled; the layout's own enabled state is left as it
     * was.
     */
    override fun setEnabled(enabled: Boolean) {
        seekbar.isEnabled = enabled
    }

    fun initialize(
        initialValue: Int,
        handleValueChanged: (Int) -> Unit,
        funOnStartTouch: (() -> Unit)?,
        funOnStopTouch: ((Int) -> Unit)?
    ) {
        // With offset 5, an initialValue of 30 becomes progress 25. The new listener is not
        // installed yet, so handleValueChanged is not called for the initial value. The label is
        // written directly because no change callback fires when the progress is already 25.
        seekbar.progress = initialValue - minimumOffset
        tv_value.text = "$initialValue$valueUnit"

        seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                funOnStartTouch?.invoke()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // The value is read from the view's own seekbar rather than from the callback
                // parameter; both refer to the same bar.
                val value = seekbar.progress + minimumOffset
                funOnStopTouch?.invoke(value)
            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val value = minimumOffset + progress
                tv_value.text = "$value$valueUnit"
                handleValueChanged(value)
            }
        })
    }

    fun setValue(value: Int) {
        // Changing the progress here fires onProgressChanged, so after initialize() the handler
        // also runs for programmatic changes; fromUser is not checked.
        seekbar.progress = value - minimumOffset
    }

    // Current value of the SeekBar, shifted by the minimum offset.
    val value: Int
        get() {
            return seekbar.progress + minimumOffset
        }

    fun setMaxValue(value: Int) {
        // The current progress is kept, so the value shown can change once the bar clamps it to
        // the new max.
        maximumValue = value
        seekbar.max = maximumValue - minimumOffset
    }

    fun setMinValue(value: Int) {
        // The progress is not moved, so the value read back shifts with the offset: progress 10
        // reads 10 with offset 0, and 15 after setMinValue(5). The label is not refreshed until
        // the next change.
        minimumOffset = value
        seekbar.max = maximumValue - minimumOffset
    }
}
