/*
 * Takes no arguments, returns Unit and does nothing when invoked.
 */
package si.cynevia.pilot.missionSettings

import kotlin.jvm.internal.Lambda

internal object DomeCameraAngleAStartTouchNoOp : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
    }
}
