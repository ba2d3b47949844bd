// Stand-in for dji.sdk.base.BaseProduct of the DJI Mobile SDK 4.x. No product ever connects here
// (DJISDKManager's registration is refused); the parts are fields a subclass may fill.
package dji.sdk.base;

import dji.sdk.airlink.AirLink;
import dji.sdk.battery.Battery;
import dji.sdk.camera.Camera;
import dji.sdk.gimbal.Gimbal;

public abstract class BaseProduct {
    protected Camera camera;
    protected Gimbal gimbal;
    protected Battery battery;
    protected AirLink airLink;

    public Camera getCamera() {
        return camera;
    }

    public Gimbal getGimbal() {
        return gimbal;
    }

    public Battery getBattery() {
        return battery;
    }

    public AirLink getAirLink() {
        return airLink;
    }

    /**
     * Empty here; the SDK lists its component keys.
     */
    public enum ComponentKey {
    }
}
