// Stand-in for dji.sdk.flightcontroller.FlightController of the DJI Mobile SDK 4.x: holds the last state and the
// state callback; with no aircraft linked, commands fail with DJIError.COMMON_DISCONNECTED.
package dji.sdk.flightcontroller;

import dji.common.error.DJIError;
import dji.common.flightcontroller.FlightControllerState;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseComponent;

public class FlightController extends BaseComponent {
    private final FlightControllerState state = new FlightControllerState();
    private final Compass compass = new Compass();
    private final FlightAssistant flightAssistant = new FlightAssistant();
    private FlightControllerState.Callback stateCallback;

    public FlightControllerState getState() {
        return state;
    }

    /**
     * The callback is only stored and never called in this stub; the SDK calls it with each state
     * update.
     */
    public void setStateCallback(FlightControllerState.Callback callback) {
        stateCallback = callback;
    }

    public Compass getCompass() {
        return compass;
    }

    public FlightAssistant getFlightAssistant() {
        return flightAssistant;
    }

    @SuppressWarnings("unchecked")
    public void startGoHome(CommonCallbacks.CompletionCallback callback) {
        if (callback != null) callback.onResult(DJIError.COMMON_DISCONNECTED);
    }
}
