/*
 * Accepts one Int, ignores it and does nothing when invoked.
 */
package si.cynevia.pilot.missionSettings

import kotlin.jvm.internal.Lambda

internal object DomeCameraAngleAStopTouchNoOp : Lambda<Unit>(1), (Int) -> Unit {
    override fun invoke(angle: Int) {
    }
}
