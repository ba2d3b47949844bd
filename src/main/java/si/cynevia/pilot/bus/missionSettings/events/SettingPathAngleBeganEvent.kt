/*
 * MissionSettingsEvent with no payload; as a plain class, instances compare by identity.
 */
package si.cynevia.pilot.bus.missionSettings.events

class SettingPathAngleBeganEvent : MissionSettingsEvent
