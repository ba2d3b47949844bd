/*
 * DjiCommunicationEvent carrying one wasCanceled flag; it is not a data class, so equality is by
 * identity.
 */
package si.cynevia.pilot.bus.dji.events.mission

import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent

class MissionFinishedEvent(
    val wasCanceled: Boolean,
) : DjiCommunicationEvent
