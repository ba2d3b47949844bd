/*
 * Data-class DjiCommunicationEvent holding a single DJIError, compared through the error's own
 * equals.
 */
package si.cynevia.pilot.bus.dji.events.mission

import dji.common.error.DJIError
import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent

data class MissionStopFailedEvent(
    val error: DJIError
) : DjiCommunicationEvent
