/*
 * Carries no fields, and as a plain class, two instances never compare equal.
 */
package si.cynevia.pilot.bus.missionSettings.events

class SettingAltitudeBeganEvent : MissionSettingsEvent
