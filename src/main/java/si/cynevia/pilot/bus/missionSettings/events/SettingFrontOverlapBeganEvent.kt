/*
 * Has no payload, and as a plain class, two instances are never equal.
 */
package si.cynevia.pilot.bus.missionSettings.events

class SettingFrontOverlapBeganEvent : MissionSettingsEvent
