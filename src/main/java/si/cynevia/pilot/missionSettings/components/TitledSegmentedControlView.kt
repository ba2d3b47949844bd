/*
 * A titled two-button segmented control whose title, button labels and starting index come from
 * XML attributes. selectedIndex is the only selection state. setupUI maps it onto the two buttons'
 * selected flags and re-applies all texts each time it runs. initialize() sets the starting index
 * and installs click listeners, each of which updates the index, redraws the control and then
 * notifies the caller.
 */
package si.cynevia.pilot.missionSettings.components

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import kotlinx.android.synthetic.main.view_titled_segmented_control.view.*
import si.cynevia.pilot.R

class TitledSegmentedControlView : ConstraintLayout {

    private var title: String = ""
    /**
     * 0 means the left button and 1 the right; any other value leaves both buttons unselected.
     */
    private var selectedIndex: Int = 0

    private var leftButtonTitle: String = ""
    private var rightButtonTitle: String = ""

    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context, attrs)
    }

    /**
     * Only the two buttons are enabled or disabled; the title and the layout itself are left as
     * they were.
     */
    override fun setEnabled(enabled: Boolean) {
        left_button.isEnabled = enabled
        right_button.isEnabled = enabled
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        // Inflate the view_titled_segmented_control.xml layout into this custom view.
        View.inflate(context, R.layout.view_titled_segmented_control, this)

        if (attrs != null) {
            // Obtain a styled attributes object and retrieve values
            val values = context.theme
                .obtainStyledAttributes(
                    attrs,
                    R.styleable.TitledSegmentedControlView,
                    0, 0
                )

            try {
                val titleString = values.getString(R.styleable.TitledSegmentedControlView_title)
                if (!TextUtils.isEmpty(titleString)) {
                    title = titleString.toString()
                }

                val leftButtonTitleString = values.getString(R.styleable.TitledSegmentedControlView_leftButtonTitle)
                if (!TextUtils.isEmpty(leftButtonTitleString)) {
                    leftButtonTitle = leftButtonTitleString.toString()
                }

                val rightButtonTitleString = values.getString(R.styleable.TitledSegmentedControlView_rightButtonTitle)
                if (!TextUtils.isEmpty(rightButtonTitleString)) {
                    rightButtonTitle = rightButtonTitleString.toString()
                }

                // When the attribute is absent the index defaults to 0, so the left button starts
                // selected.
                selectedIndex = values.getInteger(
                    R.styleable.TitledSegmentedControlView_selectedIndex,
                    0
                )

            } finally {
                values.recycle()
            }
        }

        // This also runs when there are no attributes, giving empty labels with the left button
        // selected.
        setupUI()
    }

    private fun setupUI() {
        tv_title.text = title

        left_button.text = leftButtonTitle
        right_button.text = rightButtonTitle

        when (selectedIndex) {
            0 -> {
                left_button.isSelected = true
                right_button.isSelected = false
            }
            1 -> {
                left_button.isSelected = false
                right_button.isSelected = true
            }
            else -> {
                left_button.isSelected = false
                right_button.isSelected = false
            }
        }
    }

    /**
     * Initializes the TitledSegmentedControlView with the selected index and a callback function
     * that will be called when the selection changes.
     */
    fun initialize(selectedIndex: Int, handleSelectionChanged: (Int) -> Unit) {
        // The UI is redrawn before the listeners are attached, so handleSelectionChanged is not
        // called for the initial index.
        this.selectedIndex = selectedIndex
        setupUI()

        left_button.setOnClickListener {
            // Clicking the button that is already selected still calls the callback with the same
            // index.
            this.selectedIndex = 0
            setupUI()
            // The callback runs after setupUI, so the buttons already show the new selection when
            // the caller is notified.
            handleSelectionChanged(0)
        }

        right_button.setOnClickListener {
            this.selectedIndex = 1
            setupUI()
            handleSelectionChanged(1)
        }
    }
}
