/*
 * Data event carrying the maximum speed as a Double value.
 */
package si.cynevia.pilot.bus.missionSettings.events

data class SettingMaxSpeedChangedEvent(val maxSpeed: Double) : MissionSettingsEvent
