package si.cynevia.pilot.helperViews

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView

/**
 * Image button that fires its click on touch down and is activated while pressed
 */
class HighlightedButton : ImageView {
    constructor(context: Context?) : super(context) {}
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr)


    /**
     * Always returns true, so every touch is consumed and the normal click-on-release path never
     * runs.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_DOWN && isEnabled) {
            // The click fires on press, before activation, so a handler that disables the button
            // leaves it inactive.
            callOnClick()
            isActivated = true;
        } else if ((event?.action == MotionEvent.ACTION_UP || event?.action == MotionEvent.ACTION_CANCEL) && isEnabled)
            // A cancelled gesture ends the press as a release does.
            isActivated = false;
        return true
    }

}
