/*
 * Data-class DjiCommunicationEvent holding a pitch angle and a time, with no range checks.
 */
package si.cynevia.pilot.bus.dji.events.camera

import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent

data class SetGimbalPitchEvent(
    val angle: Float,
    val time: Double,
) : DjiCommunicationEvent
