package si.cynevia.pilot.bus.dji.events.mission

import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent

/**
 * Carries the reason the waypoint mission could not be loaded or uploaded, as text.
 */
data class MissionUploadFailedEvent(
    val reason: String
) : DjiCommunicationEvent
