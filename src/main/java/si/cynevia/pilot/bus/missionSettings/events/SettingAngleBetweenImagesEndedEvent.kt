/*
 * Same Float angle payload as the changed event, under its own class.
 */
package si.cynevia.pilot.bus.missionSettings.events

data class SettingAngleBetweenImagesEndedEvent(val angle: Float) : MissionSettingsEvent
