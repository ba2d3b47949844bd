/*
 * Value event holding three whole-number camera angles, A to C.
 */
package si.cynevia.pilot.bus.missionSettings.events

data class DomeAngleSettingsChangedEvent(
        val cameraAngleA: Int,
        val cameraAngleB: Int,
        val cameraAngleC: Int
): MissionSettingsEvent
