/*
 * Carries the camera angle as a Double, unlike the Int angle of the changed and ended events.
 */
package si.cynevia.pilot.bus.missionSettings.events.camera

import si.cynevia.pilot.bus.missionSettings.events.MissionSettingsEvent

data class SettingsCameraAngleOverrideEvent(val cameraAngle: Double) : MissionSettingsEvent
