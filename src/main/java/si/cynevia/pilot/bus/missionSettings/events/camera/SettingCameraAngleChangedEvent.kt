/*
 * Event carrying the changed camera angle as an Int, compared by value.
 */
package si.cynevia.pilot.bus.missionSettings.events.camera

import si.cynevia.pilot.bus.missionSettings.events.MissionSettingsEvent

data class SettingCameraAngleChangedEvent(val cameraAngle: Int) : MissionSettingsEvent
