// Stand-in for dji.common.mission.waypoint.WaypointMission of the DJI Mobile SDK 4.x: an immutable mission built by
// its Builder, with checkParameters() validating it against the SDK's documented limits.
package dji.common.mission.waypoint;

import dji.common.error.DJIError;
import dji.common.error.DJIMissionError;
import dji.common.model.LocationCoordinate2D;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike the SDK's WaypointMission, this stub has no getters for the built values. Only
 * checkParameters() reads them, and the Builder holds just the settings shown.
 */
public final class WaypointMission {
    public static final float MAX_FLIGHT_SPEED = 15.0f;
    public static final float MIN_FLIGHT_SPEED = 2.0f;
    public static final float MAX_AUTO_FLIGHT_SPEED = 15.0f;
    public static final float MIN_AUTO_FLIGHT_SPEED = -15.0f;
    public static final int MAX_WAYPOINT_COUNT = 99;
    public static final int MIN_WAYPOINT_COUNT = 2;

    private final List<Waypoint> waypointList;
    private final float maxFlightSpeed;
    private final float autoFlightSpeed;
    private final WaypointMissionFinishedAction finishedAction;
    private final WaypointMissionHeadingMode headingMode;
    private final WaypointMissionFlightPathMode flightPathMode;
    private final LocationCoordinate2D pointOfInterest;

    public WaypointMission(Builder builder) {
        waypointList = Collections.unmodifiableList(new ArrayList<>(builder.waypointList));
        maxFlightSpeed = builder.maxFlightSpeed;
        autoFlightSpeed = builder.autoFlightSpeed;
        finishedAction = builder.finishedAction;
        headingMode = builder.headingMode;
        flightPathMode = builder.flightPathMode;
        pointOfInterest = builder.pointOfInterest;
    }

    // null when the mission is within every limit, else the first limit broken. The negated range tests also
    // reject NaN.
    public DJIError checkParameters() {
        int count = waypointList.size();
        if (count < MIN_WAYPOINT_COUNT || count > MAX_WAYPOINT_COUNT) return DJIMissionError.WAYPOINT_COUNT_NOT_VALID;
        if (!(maxFlightSpeed >= MIN_FLIGHT_SPEED && maxFlightSpeed <= MAX_FLIGHT_SPEED)) {
            return DJIMissionError.MAX_FLIGHT_SPEED_NOT_VALID;
        }
        if (!(autoFlightSpeed >= MIN_AUTO_FLIGHT_SPEED && autoFlightSpeed <= MAX_AUTO_FLIGHT_SPEED)
                || Math.abs(autoFlightSpeed) > maxFlightSpeed) {
            return DJIMissionError.AUTO_FLIGHT_SPEED_NOT_VALID;
        }
        if (headingMode == WaypointMissionHeadingMode.TOWARD_POINT_OF_INTEREST
                && (pointOfInterest == null || !pointOfInterest.isValid())) {
            return DJIMissionError.WAYPOINT_COORDINATE_NOT_VALID;
        }
        for (Waypoint wp : waypointList) {
            if (wp == null || wp.coordinate == null || !wp.coordinate.isValid()) {
                return DJIMissionError.WAYPOINT_COORDINATE_NOT_VALID;
            }
            if (!(wp.altitude >= Waypoint.MIN_ALTITUDE) || Float.isInfinite(wp.altitude)) {
                return DJIMissionError.ALTITUDE_NOT_VALID;
            }
            if (wp.heading < Waypoint.MIN_HEADING || wp.heading > Waypoint.MAX_HEADING) {
                return DJIMissionError.HEADING_NOT_VALID;
            }
            if (wp.actionRepeatTimes < Waypoint.MIN_ACTION_REPEAT_TIMES
                    || wp.actionRepeatTimes > Waypoint.MAX_ACTION_REPEAT_TIMES) {
                return DJIMissionError.ACTION_REPEAT_TIME_NOT_VALID;
            }
            if (wp.actionTimeoutInSeconds < Waypoint.MIN_ACTION_TIMEOUT
                    || wp.actionTimeoutInSeconds > Waypoint.MAX_ACTION_TIMEOUT) {
                return DJIMissionError.ACTION_TIMEOUT_NOT_VALID;
            }
            if (!(wp.cornerRadiusInMeters >= Waypoint.MIN_CORNER_RADIUS
                    && wp.cornerRadiusInMeters <= Waypoint.MAX_CORNER_RADIUS)) {
                return DJIMissionError.CORNER_RADIUS_NOT_VALID;
            }
            if (!(wp.speed >= Waypoint.MIN_SPEED && wp.speed <= Waypoint.MAX_SPEED)) {
                return DJIMissionError.WAYPOINT_SPEED_NOT_VALID;
            }
            if (wp.waypointActions != null && wp.waypointActions.size() > Waypoint.MAX_ACTION_COUNT) {
                return DJIMissionError.WAYPOINT_ACTION_PARAMETER_INVALID;
            }
        }
        return null;
    }

    public static class Builder {
        private final List<Waypoint> waypointList = new ArrayList<>();
        private float maxFlightSpeed;
        private float autoFlightSpeed;
        private WaypointMissionFinishedAction finishedAction = WaypointMissionFinishedAction.NO_ACTION;
        private WaypointMissionHeadingMode headingMode = WaypointMissionHeadingMode.AUTO;
        private WaypointMissionFlightPathMode flightPathMode = WaypointMissionFlightPathMode.NORMAL;
        private LocationCoordinate2D pointOfInterest;

        public Builder() {
        }

        public Builder maxFlightSpeed(float speed) {
            maxFlightSpeed = speed;
            return this;
        }

        public Builder autoFlightSpeed(float speed) {
            autoFlightSpeed = speed;
            return this;
        }

        public Builder finishedAction(WaypointMissionFinishedAction action) {
            finishedAction = action;
            return this;
        }

        public Builder headingMode(WaypointMissionHeadingMode mode) {
            headingMode = mode;
            return this;
        }

        public Builder flightPathMode(WaypointMissionFlightPathMode mode) {
            flightPathMode = mode;
            return this;
        }

        public Builder setPointOfInterest(LocationCoordinate2D point) {
            pointOfInterest = point;
            return this;
        }

        public Builder addWaypoint(Waypoint waypoint) {
            waypointList.add(waypoint);
            return this;
        }

        public WaypointMission build() {
            return new WaypointMission(this);
        }

        public int getWaypointCount() {
            return waypointList.size();
        }

        // The builder's own list: changes to it change the builder.
        public List<Waypoint> getWaypointList() {
            return waypointList;
        }

        public float getMaxFlightSpeed() {
            return maxFlightSpeed;
        }

        public float getAutoFlightSpeed() {
            return autoFlightSpeed;
        }

        public WaypointMissionFinishedAction getFinishedAction() {
            return finishedAction;
        }

        public WaypointMissionHeadingMode getHeadingMode() {
            return headingMode;
        }

        public WaypointMissionFlightPathMode getFlightPathMode() {
            return flightPathMode;
        }

        public LocationCoordinate2D getPointOfInterest() {
            return pointOfInterest;
        }
    }
}
