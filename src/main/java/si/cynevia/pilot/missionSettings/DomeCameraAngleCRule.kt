/*
 * Accepts a slider C angle only when it is at most slider B's value, saving it and notifying the
 * view.
 */
package si.cynevia.pilot.missionSettings

import kotlin.jvm.internal.Lambda
import si.cynevia.pilot.missionSettings.components.TitledSeekBarView

internal class DomeCameraAngleCRule(private val cameraSliderB: TitledSeekBarView, private val cameraSliderC: TitledSeekBarView, private val view: MissionSettingsView) :
    Lambda<Unit>(1), (Int) -> Unit {
    override fun invoke(angle: Int) {
        if (angle > cameraSliderB.value)
            // Above B, slider C snaps to B minus one, e.g. 29 for B at 30.
            cameraSliderC.setValue(cameraSliderB.value - 1)
        else {
            view.missionSettingsParameters.cameraAngleC = angle
            view.onDomeCameraSettingsChanged()
        }
    }
}
