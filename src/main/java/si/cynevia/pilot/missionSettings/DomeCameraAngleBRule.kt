/*
 * Keeps slider B between sliders A and C, bounds included; an in-range angle is saved as
 * cameraAngleB and reported, and any other angle moves the slider back.
 */
package si.cynevia.pilot.missionSettings

import kotlin.jvm.internal.Lambda
import si.cynevia.pilot.missionSettings.components.TitledSeekBarView

internal class DomeCameraAngleBRule(private val cameraSliderA: TitledSeekBarView, private val cameraSliderB: TitledSeekBarView, private val cameraSliderC: TitledSeekBarView, private val view: MissionSettingsView) :
    Lambda<Unit>(1), (Int) -> Unit {
    override fun invoke(angle: Int) {

        // A is checked first, so B snaps to A minus one, e.g. 49 for A at 50.
        if (angle > cameraSliderA.value)
            cameraSliderB.setValue(cameraSliderA.value - 1)
        else if (angle < cameraSliderC.value)
            cameraSliderB.setValue(cameraSliderC.value + 1)
        else {
            view.missionSettingsParameters.cameraAngleB = angle
            view.onDomeCameraSettingsChanged()
        }
    }
}
