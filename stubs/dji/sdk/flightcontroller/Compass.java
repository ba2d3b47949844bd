// Stand-in for dji.sdk.flightcontroller.Compass of the DJI Mobile SDK 4.x: no compass reports an error here.
package dji.sdk.flightcontroller;

public class Compass {
    public boolean hasError() {
        return false;
    }
}
