/*
 * Event type that carries the DJIError from a failed DJI SDK registration.
 */
package si.cynevia.pilot.bus.dji.events.sdk

import dji.common.error.DJIError
import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent

data class DjiSdkRegistrationFailedEvent(val error: DJIError) : DjiCommunicationEvent
