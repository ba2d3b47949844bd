/*
 * Marker event for the start of a camera angle setting; it carries no data.
 */
package si.cynevia.pilot.bus.missionSettings.events.camera

import si.cynevia.pilot.bus.missionSettings.events.MissionSettingsEvent

class SettingCameraAngleBeganEvent : MissionSettingsEvent
