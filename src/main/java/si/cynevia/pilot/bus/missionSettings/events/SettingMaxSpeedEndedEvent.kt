/*
 * Carries a final maxSpeed Double as a MissionSettingsEvent; data class equality compares that
 * value.
 */
package si.cynevia.pilot.bus.missionSettings.events

data class SettingMaxSpeedEndedEvent(val maxSpeed: Double) : MissionSettingsEvent
