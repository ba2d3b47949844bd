/*
 * Calls the PreflightCheckHelper validators directly with values on each side of their limits and
 * compares the returned ComponentState. No view, bus or drone is involved. OK and NO are short
 * aliases for RESOLVED and FAILED.
 */
package si.cynevia.pilot.preflightCheck;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import dji.common.flightcontroller.FlightMode;
import dji.common.mission.waypoint.Waypoint;
import dji.common.mission.waypoint.WaypointMission;
import dji.common.model.LocationCoordinate2D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The preflight rules that need no drone, each on both sides of its limit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreflightCheckHelperTest {

    private static final ComponentState OK = ComponentState.RESOLVED;
    private static final ComponentState NO = ComponentState.FAILED;

    /** 0.0179° and 0.0181° of latitude are about 1991 m and 2013 m. */
    @Test
    public void everyWaypointMustBeWithin2kmOfAValidHome() {
        PreflightCheckHelper helper = new PreflightCheckHelper();
        LocationCoordinate2D home = new LocationCoordinate2D(46.05, 14.5);

        // The home point itself plus two points 0.0179° north and south of it, all within 2 km.
        WaypointMission.Builder near = new WaypointMission.Builder()
                .addWaypoint(new Waypoint(46.05, 14.5, 60f))
                .addWaypoint(new Waypoint(46.05 + 0.0179, 14.5, 60f))
                .addWaypoint(new Waypoint(46.05 - 0.0179, 14.5, 60f));
        assertEquals(OK, helper.validateDroneDistanceToGrid(home, near));

        // One waypoint out of range, neither the first nor the last, fails the whole mission.
        WaypointMission.Builder far = new WaypointMission.Builder()
                .addWaypoint(new Waypoint(46.05, 14.5, 60f))
                .addWaypoint(new Waypoint(46.05 + 0.0181, 14.5, 60f))
                .addWaypoint(new Waypoint(46.05 + 0.0010, 14.5, 60f));
        // The out-of-range waypoint is the middle one of three.
        assertEquals(NO, helper.validateDroneDistanceToGrid(home, far));

        // A null home, a NaN home and a null mission each fail rather than pass.
        assertEquals(NO, helper.validateDroneDistanceToGrid(null, near));
        assertEquals(NO, helper.validateDroneDistanceToGrid(new LocationCoordinate2D(Double.NaN, Double.NaN), near));
        assertEquals(NO, helper.validateDroneDistanceToGrid(home, null));

        assertEquals(OK, helper.validateHomeLocation(home));
        // A latitude of 91, past the 90° pole, fails.
        assertEquals(NO, helper.validateHomeLocation(new LocationCoordinate2D(91.0, 14.5)));
        assertEquals(NO, helper.validateHomeLocation(null));
    }

    @Test
    public void storageBatterySatellitesAndFlightModeLimits() {
        PreflightCheckHelper helper = new PreflightCheckHelper();

        // More than 1.2 times the expected photos: 100 photos need 121 captures.
        assertEquals(OK, helper.validateStorageState(100, 121L));
        // 100 × 1.2 = 120, and 120 is not more than 120, so it fails while 121 passes.
        assertEquals(NO, helper.validateStorageState(100, 120L));
        // A missing photo count or a missing capture count fails.
        assertEquals(NO, helper.validateStorageState(null, 1000L));
        assertEquals(NO, helper.validateStorageState(100, null));

        // Above 30 %.
        assertEquals(OK, helper.validateBatteryState(31));
        // Exactly 30 fails, so the limit is exclusive.
        assertEquals(NO, helper.validateBatteryState(30));

        // At least 10 satellites.
        assertEquals(OK, helper.validateSatelliteCount(10));
        // 10 passes and 9 fails, so this limit is inclusive.
        assertEquals(NO, helper.validateSatelliteCount(9));

        // Only P mode (GPS_ATTI).
        assertEquals(OK, helper.validateFlightMode(FlightMode.GPS_ATTI));
        assertEquals(NO, helper.validateFlightMode(FlightMode.ATTI));
        // GPS_SPORT also uses GPS but is not GPS_ATTI, so it fails as well.
        assertEquals(NO, helper.validateFlightMode(FlightMode.GPS_SPORT));
        // A null mode fails.
        assertEquals(NO, helper.validateFlightMode(null));
    }
}
