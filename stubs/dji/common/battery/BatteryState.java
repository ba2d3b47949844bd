// Stand-in for dji.common.battery.BatteryState of the DJI Mobile SDK 4.x: the charge, built with its Builder.
package dji.common.battery;

public class BatteryState {
    private final int chargeRemainingInPercent;

    private BatteryState(Builder builder) {
        chargeRemainingInPercent = builder.chargeRemainingInPercent;
    }

    public int getChargeRemainingInPercent() {
        return chargeRemainingInPercent;
    }

    public interface Callback {
        void onUpdate(BatteryState state);
    }

    public static final class Builder {
        private int chargeRemainingInPercent;

        public Builder chargeRemainingInPercent(int percent) {
            chargeRemainingInPercent = percent;
            return this;
        }

        public BatteryState build() {
            return new BatteryState(this);
        }
    }
}
