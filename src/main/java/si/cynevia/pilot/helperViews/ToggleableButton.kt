package si.cynevia.pilot.helperViews

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageButton

/**
 * Image button that switches its activated state on every click; the click listener already sees
 * the new state.
 */
class ToggleableButton : ImageButton {
    constructor(context: Context?) : super(context) {}
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr)

    override fun performClick(): Boolean {
        // Flipped before super.performClick() so listeners called from it read the new state. It
        // stays flipped even when no listener handles the click.
        isActivated = !isActivated
        return super.performClick()
    }
}
