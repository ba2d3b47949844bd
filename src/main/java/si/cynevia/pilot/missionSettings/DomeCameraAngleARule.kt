/*
 * Accepts a slider A angle only when it is strictly above slider B, saving it and notifying the
 * view.
 */
package si.cynevia.pilot.missionSettings

import kotlin.jvm.internal.Lambda
import si.cynevia.pilot.missionSettings.components.TitledSeekBarView

internal class DomeCameraAngleARule(private val cameraSliderB: TitledSeekBarView, private val view: MissionSettingsView, private val cameraSliderA: TitledSeekBarView) :
    Lambda<Unit>(1), (Int) -> Unit {
    override fun invoke(angle: Int) {
        if (angle > cameraSliderB.value) {
            view.missionSettingsParameters.cameraAngleA = angle
            view.onDomeCameraSettingsChanged()
        } else {
            // Otherwise slider A snaps to B plus one, e.g. B at 30 gives 31.
            cameraSliderA.setValue(cameraSliderB.value + 1)
        }
    }
}
