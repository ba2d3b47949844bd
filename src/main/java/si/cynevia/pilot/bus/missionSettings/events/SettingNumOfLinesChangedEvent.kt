/*
 * Carries numOfLines Int as a MissionSettingsEvent; equal counts give equal events.
 */
package si.cynevia.pilot.bus.missionSettings.events

data class SettingNumOfLinesChangedEvent(val numOfLines: Int) : MissionSettingsEvent
