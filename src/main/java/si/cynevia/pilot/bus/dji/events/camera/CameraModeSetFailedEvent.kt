package si.cynevia.pilot.bus.dji.events.camera

import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent

/**
 * Carries the reason the camera mode could not be set, as text.
 */
data class CameraModeSetFailedEvent(val description: String) : DjiCommunicationEvent
