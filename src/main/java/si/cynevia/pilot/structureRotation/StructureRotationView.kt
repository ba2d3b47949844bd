/*
 * A ConstraintLayout that inflates view_structure_rotation into itself and turns its
 * iv_rotationBackground image by accumulated angles.
 */
package si.cynevia.pilot.structureRotation

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import si.cynevia.pilot.R

class StructureRotationView : ConstraintLayout{

    /**
     * Running angle in degrees applied to the image. Rotation set on the image directly by other
     * code is not tracked here, so the next rotate call overwrites it with this total plus the
     * angle.
     */
    private var wheelRotation = 0f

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
        // Resets the layout's own rotation, not the image's.
        rotation = 0f
        View.inflate(context, R.layout.view_structure_rotation, this)
    }

    fun resetRotation() {
        wheelRotation = 0f
        findViewById<ImageView>(R.id.iv_rotationBackground).rotation = wheelRotation
    }

    fun rotate(angle: Float) {
        wheelRotation += angle
        findViewById<ImageView>(R.id.iv_rotationBackground).rotation = wheelRotation
    }
}
