/*
 * Bundles what one mission needs: an optional waypoint builder, optional start and end points and
 * a list of timeline elements, plus altitude and gimbal pitch, the only two fields with no default
 * value.
 */
package si.cynevia.pilot.missionEditor

import dji.common.mission.waypoint.WaypointMission
import dji.sdk.mission.timeline.TimelineElement

import si.cynevia.pilot.missionEditor.model.points.MissionEndPoint
import si.cynevia.pilot.missionEditor.model.points.MissionStartPoint

data class MissionParameters(
        val waypointMissionBuilder: WaypointMission.Builder? = null,
        val missionStartPoint: MissionStartPoint? = null,
        val missionEndPoint: MissionEndPoint? = null,
        var expectedPhotosNum: Int? = null,
        val missionAltitude: Float,
        val gimbalPitch: Float,
        val timeLineElements: List<TimelineElement> = emptyList()
)
