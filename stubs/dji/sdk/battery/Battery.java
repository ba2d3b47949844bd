// Stand-in for dji.sdk.battery.Battery of the DJI Mobile SDK 4.x: keeps the state callback (no battery reports).
package dji.sdk.battery;

import dji.common.battery.BatteryState;
import dji.sdk.base.BaseComponent;

public class Battery extends BaseComponent {
    private BatteryState.Callback stateCallback;

    public void setStateCallback(BatteryState.Callback callback) {
        stateCallback = callback;
    }
}
