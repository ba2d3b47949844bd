// Stand-in for dji.sdk.products.Aircraft of the DJI Mobile SDK 4.x: a product with a flight and a remote controller.
package dji.sdk.products;

import dji.sdk.base.BaseProduct;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.remotecontroller.RemoteController;

public class Aircraft extends BaseProduct {
    protected FlightController flightController;
    protected RemoteController remoteController;

    /**
     * Null unless a subclass sets the field; the SDK returns the linked aircraft's component.
     */
    public FlightController getFlightController() {
        return flightController;
    }

    public RemoteController getRemoteController() {
        return remoteController;
    }
}
