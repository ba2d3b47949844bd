/*
 * Holds one Boolean, doubleGrid, so it can express only two grid states.
 */
package si.cynevia.pilot.bus.missionSettings.events

data class SettingGridTypeChangedEvent(val doubleGrid: Boolean) : MissionSettingsEvent
