/*
 * Carries a pathAngle Double as a MissionSettingsEvent, compared by value as a data class.
 */
package si.cynevia.pilot.bus.missionSettings.events

data class SettingPathAngleEndedEvent(val pathAngle: Double) : MissionSettingsEvent
