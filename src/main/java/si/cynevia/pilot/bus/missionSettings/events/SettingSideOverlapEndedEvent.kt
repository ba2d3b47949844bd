/*
 * Carries a sideOverlap Double as a MissionSettingsEvent, compared by value.
 */
package si.cynevia.pilot.bus.missionSettings.events

data class SettingSideOverlapEndedEvent(val sideOverlap: Double) : MissionSettingsEvent
