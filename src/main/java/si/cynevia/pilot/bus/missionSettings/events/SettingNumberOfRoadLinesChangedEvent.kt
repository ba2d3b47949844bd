/*
 * Carries numOfRoadLines Int as a MissionSettingsEvent, compared by value as a data class.
 */
package si.cynevia.pilot.bus.missionSettings.events

data class SettingNumberOfRoadLinesChangedEvent(val numOfRoadLines: Int) : MissionSettingsEvent
