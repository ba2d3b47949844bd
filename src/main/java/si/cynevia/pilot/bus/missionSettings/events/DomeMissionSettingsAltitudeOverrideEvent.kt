package si.cynevia.pilot.bus.missionSettings.events

/**
 * Set this when we want to use a custom altitude for the current mission settings.
 */
data class DomeMissionSettingsAltitudeOverrideEvent(
        val altitudeA: Double,
        val altitudeB: Double,
        val altitudeC: Double
) : MissionSettingsEvent
