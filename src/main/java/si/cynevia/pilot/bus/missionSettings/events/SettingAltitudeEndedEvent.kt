/*
 * Carries an altitude like the changed event, but its own class keeps their listeners apart.
 */
package si.cynevia.pilot.bus.missionSettings.events

data class SettingAltitudeEndedEvent(val altitude: Double) : MissionSettingsEvent
