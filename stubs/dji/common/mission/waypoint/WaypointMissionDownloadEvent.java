// Stand-in for dji.common.mission.waypoint.WaypointMissionDownloadEvent of the DJI Mobile SDK 4.x: only the type is used
// (no aircraft, so the stand-in operator never sends one).
package dji.common.mission.waypoint;

public class WaypointMissionDownloadEvent {
}
