/*
 * Value event holding three altitudes, A to C, as Doubles.
 */
package si.cynevia.pilot.bus.missionSettings.events

data class DomeAltitudeSettingsChangedEvent(
        val altitudeA: Double,
        val altitudeB: Double,
        val altitudeC: Double
): MissionSettingsEvent
