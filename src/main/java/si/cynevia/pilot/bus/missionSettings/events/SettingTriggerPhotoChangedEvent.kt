/*
 * Carries the timeMode flag as a MissionSettingsEvent; data class equality uses it.
 */
package si.cynevia.pilot.bus.missionSettings.events

data class SettingTriggerPhotoChangedEvent(val timeMode: Boolean) : MissionSettingsEvent
