/*
 * Carries no data, so subscribers react only to its arrival.
 */
package si.cynevia.pilot.bus.missionSettings.events

class SettingAngleBetweenImagesBeganEvent : MissionSettingsEvent
