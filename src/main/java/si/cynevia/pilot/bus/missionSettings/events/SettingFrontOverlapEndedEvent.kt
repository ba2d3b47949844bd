/*
 * Holds the front overlap as a Double, and listeners tell it apart by its class alone.
 */
package si.cynevia.pilot.bus.missionSettings.events

data class SettingFrontOverlapEndedEvent(val frontOverlap: Double) : MissionSettingsEvent
