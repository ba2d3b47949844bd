/*
 * Wraps a dropdown button with an optional title, reading the title and enabled state from XML
 * attributes and forwarding list, selection and listener calls to the inner dropdownButton.
 */
package si.cynevia.pilot.missionSettings.components

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import kotlinx.android.synthetic.main.view_titled_dropdown_button.view.*

import si.cynevia.pilot.R

class TitledDropDownButton : ConstraintLayout {

    private var title = ""

    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        // Inflation comes first because the attribute handling below sets isEnabled, whose
        // override touches dropdownButton.
        inflate(context, R.layout.view_titled_dropdown_button, this)

        attrs?.let { attributeSet ->
            val ta = context.theme.obtainStyledAttributes(
                attributeSet,
                R.styleable.DropdownMenuButton,
                0,
                0
            )
            // The finally block recycles the typed array even if reading an attribute throws.
            try {
                var enabled = true
                ta.getString(R.styleable.DropdownMenuButton_title)?.let {
                    title = it
                }

                // A missing attribute keeps the default of true, and the assignment goes through
                // the override below so both views get the state.
                enabled = ta.getBoolean(R.styleable.DropdownMenuButton_android_enabled, true)
                this.isEnabled = enabled
            } finally {
                ta.recycle()
            }
        }

        tv_title.text = title
        // A blank title hides the title view from layout rather than leaving an empty line.
        tv_title.visibility = if (title.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        dropdownButton.isEnabled = enabled
    }

    fun setStrings(values: List<String>, initialIndex: Int) {
        dropdownButton.setStrings(values, initialIndex)
    }

    val string: String
        get() {
            return dropdownButton.getString()
        }

    fun getCount(): Int {
        return dropdownButton.getCount()
    }

    fun getIndexOf(string: String): Int {
        return dropdownButton.getIndexOf(string)
    }

    fun setListener(titledDropDownListener: ((String) -> Unit)) {
        dropdownButton.setListener(titledDropDownListener)
    }

}
