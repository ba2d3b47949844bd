/*
 * MissionSettingsEvent with no payload; plain class, so two instances are never equal.
 */
package si.cynevia.pilot.bus.missionSettings.events

class SettingSideOverlapBeganEvent : MissionSettingsEvent
