// Stand-in for dji.common.battery.BatteryState of the DJI Mobile SDK 4.x: the charge.
package dji.common.battery;

public class BatteryState {
    private int chargeRemainingInPercent;

    public int getChargeRemainingInPercent() {
        return chargeRemainingInPercent;
    }

    public interface Callback {
        void onUpdate(BatteryState state);
    }
}
