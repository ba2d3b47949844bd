// Stand-in for dji.sdk.flightcontroller.FlightAssistant of the DJI Mobile SDK 4.x: with no aircraft linked, a
// setting fails with DJIError.COMMON_DISCONNECTED.
package dji.sdk.flightcontroller;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

public class FlightAssistant {
    @SuppressWarnings("unchecked")
    public void setCollisionAvoidanceEnabled(boolean enabled, CommonCallbacks.CompletionCallback callback) {
        if (callback != null) callback.onResult(DJIError.COMMON_DISCONNECTED);
    }
}
