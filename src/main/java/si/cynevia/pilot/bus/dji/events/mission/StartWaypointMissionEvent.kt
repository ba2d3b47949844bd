/*
 * Data-class DjiCommunicationEvent holding a mission altitude and a gimbal pitch as floats, with
 * no range checks.
 */
package si.cynevia.pilot.bus.dji.events.mission

import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent

data class StartWaypointMissionEvent(
    val missionAltitude: Float,
    val gimbalPitch: Float,
) : DjiCommunicationEvent
