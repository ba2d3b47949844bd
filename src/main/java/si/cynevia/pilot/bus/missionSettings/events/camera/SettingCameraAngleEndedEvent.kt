/*
 * Carries the final camera angle as an Int, like the changed event.
 */
package si.cynevia.pilot.bus.missionSettings.events.camera

import si.cynevia.pilot.bus.missionSettings.events.MissionSettingsEvent

data class SettingCameraAngleEndedEvent(val cameraAngle: Int) : MissionSettingsEvent
