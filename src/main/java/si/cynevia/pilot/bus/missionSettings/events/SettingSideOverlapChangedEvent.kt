/*
 * Carries sideOverlap Double as a MissionSettingsEvent; data class gives value equality and
 * toString.
 */
package si.cynevia.pilot.bus.missionSettings.events

data class SettingSideOverlapChangedEvent(val sideOverlap: Double) : MissionSettingsEvent
