/*
 * Carries a non-null DJIError in a data event, so equal errors give equal events.
 */
package si.cynevia.pilot.bus.dji.events.camera

import dji.common.error.DJIError

import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent

data class GimbalPitchSetFailedEvent(val error: DJIError) : DjiCommunicationEvent
