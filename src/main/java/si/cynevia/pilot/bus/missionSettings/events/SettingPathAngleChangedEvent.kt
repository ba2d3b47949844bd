/*
 * Carries pathAngle Double as a MissionSettingsEvent; data class supplies value equality and copy.
 */
package si.cynevia.pilot.bus.missionSettings.events

data class SettingPathAngleChangedEvent(val pathAngle: Double) : MissionSettingsEvent
