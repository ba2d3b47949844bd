/*
 * Marker type that every event given to the mission-settings bus must implement.
 */
package si.cynevia.pilot.bus.missionSettings.events

interface MissionSettingsEvent
