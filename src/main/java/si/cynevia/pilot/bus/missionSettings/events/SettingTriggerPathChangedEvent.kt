/*
 * Carries the curvedMode flag as a MissionSettingsEvent, compared by value.
 */
package si.cynevia.pilot.bus.missionSettings.events

data class SettingTriggerPathChangedEvent(val curvedMode: Boolean) : MissionSettingsEvent
