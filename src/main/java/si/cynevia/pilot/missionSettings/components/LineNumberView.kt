/*
 * Lets the user step a line count up or down with two buttons, keeping it between MIN_NUM_LINES
 * and MAX_NUM_LINES (1 and 30) and reporting each change through the callback given to initialize.
 */
package si.cynevia.pilot.missionSettings.components

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

import kotlinx.android.synthetic.main.view_line_number.view.*

import si.cynevia.pilot.R

class LineNumberView : ConstraintLayout {

    companion object {
        const val MAX_NUM_LINES = 30
        const val MIN_NUM_LINES = 1
    }

    var numOfLines = 0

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
        inflate(context, R.layout.view_line_number, this)
    }

    /**
     * Only the two buttons change state; the view's own enabled flag is left as it was.
     */
    override fun setEnabled(enabled: Boolean) {
        btn_add.isEnabled = enabled
        btn_remove.isEnabled = enabled
    }

    fun initialize(initialValue: Int, handleValueChanged: ((Int) -> Unit)) {
        // The starting value is not clamped: with 40, add does nothing and remove goes to 39, and
        // no callback runs until a button is pressed.
        numOfLines = initialValue

        tv_value.text = "$numOfLines"
        btn_remove.setOnClickListener {
            if (numOfLines > MIN_NUM_LINES) {
                numOfLines--
                tv_value.text = "$numOfLines"
                handleValueChanged.invoke(numOfLines)
            }
        }

        btn_add.setOnClickListener {
            if (numOfLines < MAX_NUM_LINES) {
                numOfLines++
                tv_value.text = "$numOfLines"
                handleValueChanged.invoke(numOfLines)
            }
        }

    }
}
