// Stand-in for dji.common.remotecontroller.HardwareState of the DJI Mobile SDK 4.x: the type and its callback only.
package dji.common.remotecontroller;

public class HardwareState {
    public interface HardwareStateCallback {
        void onUpdate(HardwareState state);
    }
}
