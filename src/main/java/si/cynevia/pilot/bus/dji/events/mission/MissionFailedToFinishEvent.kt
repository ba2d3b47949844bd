/*
 * Data-class DjiCommunicationEvent wrapping a DJIError, so its equality depends on that error's
 * own equals.
 */
package si.cynevia.pilot.bus.dji.events.mission

import dji.common.error.DJIError
import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent

data class MissionFailedToFinishEvent(
    val error: DJIError
) : DjiCommunicationEvent
