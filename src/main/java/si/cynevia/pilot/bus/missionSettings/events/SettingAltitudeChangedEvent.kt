/*
 * Data event with one altitude; events with equal altitudes compare equal.
 */
package si.cynevia.pilot.bus.missionSettings.events

data class SettingAltitudeChangedEvent(val altitude: Double) : MissionSettingsEvent
