// Stand-in for dji.common.error.DJISDKError of the DJI Mobile SDK 4.x: the registration results (singletons).
package dji.common.error;

public class DJISDKError extends DJIError {
    public static final DJISDKError REGISTRATION_SUCCESS = new DJISDKError("Registration succeeded");
    public static final DJISDKError COULD_NOT_CONNECT_TO_INTERNET =
            new DJISDKError("Registration failed: the DJI licence server cannot be reached");

    private DJISDKError(String description) {
        super(description);
    }
}
