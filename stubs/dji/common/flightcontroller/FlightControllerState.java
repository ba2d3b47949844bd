// Stand-in for dji.common.flightcontroller.FlightControllerState of the DJI Mobile SDK 4.x: the aircraft state the
// app reads. Defaults describe an aircraft with no fix yet: NaN locations, no flight mode reported.
package dji.common.flightcontroller;

import dji.common.model.LocationCoordinate2D;

/**
 * No setter or update ever fills these fields, so each getter returns the default set here (for
 * example null from getFlightMode(), false from isFlying() and 0 from getSatelliteCount()),
 * whereas the SDK fills the state from the aircraft's reports.
 */
public class FlightControllerState {
    private float velocityX;
    private float velocityY;
    private float velocityZ;
    private LocationCoordinate2D homeLocation = new LocationCoordinate2D(Double.NaN, Double.NaN);
    private boolean goingHome;
    private int goHomeHeight;
    private int satelliteCount;
    private LocationCoordinate3D aircraftLocation = new LocationCoordinate3D(Double.NaN, Double.NaN, 0f);
    private Attitude attitude = new Attitude(0, 0, 0);
    private FlightMode flightMode;
    private String flightModeString;
    private boolean flying;
    private GoHomeAssessment goHomeAssessment = new GoHomeAssessment.Builder().build();

    public FlightControllerState() {
    }

    public float getVelocityX() {
        return velocityX;
    }

    public float getVelocityY() {
        return velocityY;
    }

    public float getVelocityZ() {
        return velocityZ;
    }

    public LocationCoordinate2D getHomeLocation() {
        return homeLocation;
    }

    public boolean isGoingHome() {
        return goingHome;
    }

    public int getGoHomeHeight() {
        return goHomeHeight;
    }

    public int getSatelliteCount() {
        return satelliteCount;
    }

    public LocationCoordinate3D getAircraftLocation() {
        return aircraftLocation;
    }

    public Attitude getAttitude() {
        return attitude;
    }

    public FlightMode getFlightMode() {
        return flightMode;
    }

    public String getFlightModeString() {
        return flightModeString;
    }

    public boolean isFlying() {
        return flying;
    }

    public GoHomeAssessment getGoHomeAssessment() {
        return goHomeAssessment;
    }

    public interface Callback {
        void onUpdate(FlightControllerState state);
    }
}
