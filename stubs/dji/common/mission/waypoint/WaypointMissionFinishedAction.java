// Stand-in for dji.common.mission.waypoint.WaypointMissionFinishedAction of the DJI Mobile SDK 4.x (constant order as in 4.16.4).
package dji.common.mission.waypoint;

public enum WaypointMissionFinishedAction {
    NO_ACTION, GO_HOME
}
