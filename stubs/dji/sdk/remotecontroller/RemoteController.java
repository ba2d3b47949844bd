// Stand-in for dji.sdk.remotecontroller.RemoteController of the DJI Mobile SDK 4.x: keeps the hardware-state callback
// (no remote controller is linked, so it is never called).
package dji.sdk.remotecontroller;

import dji.common.remotecontroller.HardwareState;
import dji.sdk.base.BaseComponent;

public class RemoteController extends BaseComponent {
    private HardwareState.HardwareStateCallback hardwareStateCallback;

    public void setHardwareStateCallback(HardwareState.HardwareStateCallback callback) {
        hardwareStateCallback = callback;
    }
}
