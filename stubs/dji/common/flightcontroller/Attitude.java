// Stand-in for dji.common.flightcontroller.Attitude of the DJI Mobile SDK 4.x: pitch, roll, yaw in degrees.
package dji.common.flightcontroller;

public class Attitude {
    public final double pitch;
    public final double roll;
    public final double yaw;

    public Attitude(double pitch, double roll, double yaw) {
        this.pitch = pitch;
        this.roll = roll;
        this.yaw = yaw;
    }
}
