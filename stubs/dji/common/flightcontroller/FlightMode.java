// Stand-in for dji.common.flightcontroller.FlightMode of the DJI Mobile SDK 4.x: the constants the app uses, in the
// declaration order of dji-sdk-provided 4.16.4.
package dji.common.flightcontroller;

/**
 * Fewer constants than the SDK, so ordinals differ.
 */
public enum FlightMode {
    ATTI, GPS_ATTI, AUTO_LANDING, GPS_WAYPOINT, GPS_SPORT, CONFIRM_LANDING
}
