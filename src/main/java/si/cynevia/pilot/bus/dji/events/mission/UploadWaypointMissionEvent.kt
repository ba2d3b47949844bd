/*
 * Data-class DjiCommunicationEvent holding a WaypointMission.Builder reference rather than a built
 * WaypointMission.
 */
package si.cynevia.pilot.bus.dji.events.mission

import dji.common.mission.waypoint.WaypointMission
import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent

data class UploadWaypointMissionEvent(
    val missionBuilder: WaypointMission.Builder
) : DjiCommunicationEvent
