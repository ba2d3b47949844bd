// Stand-in for dji.common.flightcontroller.GoHomeAssessment of the DJI Mobile SDK 4.x: the battery needed to go home.
package dji.common.flightcontroller;

public final class GoHomeAssessment {
    private final int batteryPercentageNeededToGoHome;

    private GoHomeAssessment(Builder builder) {
        batteryPercentageNeededToGoHome = builder.batteryPercentageNeededToGoHome;
    }

    public int getBatteryPercentageNeededToGoHome() {
        return batteryPercentageNeededToGoHome;
    }

    /**
     * No setter, unlike the SDK's, so always 0.
     */
    public static final class Builder {
        private int batteryPercentageNeededToGoHome;

        public GoHomeAssessment build() {
            return new GoHomeAssessment(this);
        }
    }
}
