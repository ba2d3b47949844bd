/*
 * Carries the stopAndGo flag as a MissionSettingsEvent; true and false events differ.
 */
package si.cynevia.pilot.bus.missionSettings.events

data class SettingTriggerCameraChangedEvent(val stopAndGo: Boolean) : MissionSettingsEvent
