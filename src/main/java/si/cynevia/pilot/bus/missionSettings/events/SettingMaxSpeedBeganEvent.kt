/*
 * Carries nothing, so its class alone tells listeners the event happened.
 */
package si.cynevia.pilot.bus.missionSettings.events

class SettingMaxSpeedBeganEvent : MissionSettingsEvent
