/*
 * Data event holding the front overlap as a Double value.
 */
package si.cynevia.pilot.bus.missionSettings.events

data class SettingFrontOverlapChangedEvent(val frontOverlap: Double) : MissionSettingsEvent
