// Stand-in for dji.common.mission.waypoint.Waypoint of the DJI Mobile SDK 4.x: a mission waypoint with public fields
// and the SDK's documented defaults and limits. No equals (identity), as in the SDK.
package dji.common.mission.waypoint;

import dji.common.model.LocationCoordinate2D;

import java.util.LinkedList;
import java.util.List;

public class Waypoint {
    public static final int MAX_ACTION_COUNT = 15;
    public static final int MAX_ACTION_REPEAT_TIMES = 15;
    public static final int MIN_ACTION_REPEAT_TIMES = 1;
    public static final float MIN_ALTITUDE = -200.0f;
    public static final int MIN_HEADING = -180;
    public static final int MAX_HEADING = 180;
    public static final int MAX_ACTION_TIMEOUT = 999;
    public static final int MIN_ACTION_TIMEOUT = 0;
    public static final float MIN_CORNER_RADIUS = 0.2f;
    public static final float MAX_CORNER_RADIUS = 1000.0f;
    public static final float MIN_SPEED = 0.0f;
    public static final float MAX_SPEED = 15.0f;

    public LocationCoordinate2D coordinate;
    public float altitude;
    public int heading;
    public int actionRepeatTimes = 1;
    public int actionTimeoutInSeconds = 999;
    public float cornerRadiusInMeters = 0.2f;
    public float speed;
    public float shootPhotoTimeInterval;
    public float shootPhotoDistanceInterval;
    public List<WaypointAction> waypointActions = new LinkedList<>();

    public Waypoint(double latitude, double longitude, float altitude) {
        this.coordinate = new LocationCoordinate2D(latitude, longitude);
        this.altitude = altitude;
    }

    public boolean addAction(WaypointAction action) {
        if (action == null || waypointActions.size() >= MAX_ACTION_COUNT) return false;
        return waypointActions.add(action);
    }
}
