// Stand-in for dji.common.mission.waypoint.WaypointMissionState of the DJI Mobile SDK 4.x: named state singletons.
package dji.common.mission.waypoint;

/**
 * Only two of the SDK's mission states.
 */
public final class WaypointMissionState {
    public static final WaypointMissionState DISCONNECTED = new WaypointMissionState("DISCONNECTED");
    public static final WaypointMissionState UPLOADING = new WaypointMissionState("UPLOADING");

    private final String name;

    private WaypointMissionState(String name) {
        this.name = name;
    }
}
