// Stand-in for dji.common.error.DJIMissionError of the DJI Mobile SDK 4.x: the mission errors the stand-in reports.
package dji.common.error;

/**
 * A small subset; the SDK's DJIMissionError defines many more errors.
 */
public class DJIMissionError extends DJIError {
    public static final DJIMissionError COMMON_DISCONNECTED = new DJIMissionError("No aircraft connected");
    public static final DJIMissionError WAYPOINT_COUNT_NOT_VALID =
            new DJIMissionError("Waypoint count must be between 2 and 99");
    public static final DJIMissionError MAX_FLIGHT_SPEED_NOT_VALID =
            new DJIMissionError("Max flight speed must be between 2 and 15 m/s");
    public static final DJIMissionError AUTO_FLIGHT_SPEED_NOT_VALID =
            new DJIMissionError("Auto flight speed must be between -15 and 15 m/s and not above the max flight speed");
    public static final DJIMissionError WAYPOINT_COORDINATE_NOT_VALID =
            new DJIMissionError("Waypoint or point of interest coordinate is not valid");
    public static final DJIMissionError ALTITUDE_NOT_VALID = new DJIMissionError("Waypoint altitude is not valid");
    public static final DJIMissionError HEADING_NOT_VALID =
            new DJIMissionError("Waypoint heading must be between -180 and 180");
    public static final DJIMissionError ACTION_REPEAT_TIME_NOT_VALID =
            new DJIMissionError("Action repeat times must be between 1 and 15");
    public static final DJIMissionError ACTION_TIMEOUT_NOT_VALID =
            new DJIMissionError("Action timeout must be between 0 and 999 s");
    public static final DJIMissionError CORNER_RADIUS_NOT_VALID =
            new DJIMissionError("Corner radius must be between 0.2 and 1000 m");
    public static final DJIMissionError WAYPOINT_SPEED_NOT_VALID =
            new DJIMissionError("Waypoint speed must be between 0 and 15 m/s");
    public static final DJIMissionError WAYPOINT_ACTION_PARAMETER_INVALID =
            new DJIMissionError("A waypoint holds more than 15 actions");

    private DJIMissionError(String description) {
        super(description);
    }
}
