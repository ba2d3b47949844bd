/*
 * Carries the angle as a Float, unlike the Double altitude and overlap events.
 */
package si.cynevia.pilot.bus.missionSettings.events

data class SettingAngleBetweenImagesChangedEvent(val angle: Float) : MissionSettingsEvent
