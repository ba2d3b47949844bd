// Stand-in for dji.common.mission.waypoint.WaypointMissionHeadingMode of the DJI Mobile SDK 4.x (constant order as in 4.16.4).
package dji.common.mission.waypoint;

/**
 * Fewer constants than the SDK, so ordinals differ.
 */
public enum WaypointMissionHeadingMode {
    AUTO, USING_WAYPOINT_HEADING, TOWARD_POINT_OF_INTEREST
}
