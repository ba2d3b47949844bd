// Stand-in for dji.common.error.DJIError of the DJI Mobile SDK 4.x: an error with a description; equality is identity.
package dji.common.error;

/**
 * No getErrorCode() here, unlike the SDK's DJIError.
 */
public class DJIError {
    public static final DJIError COMMON_PARAM_INVALID = new DJIError("Invalid parameter");
    public static final DJIError COMMON_DISCONNECTED = new DJIError("No aircraft connected");

    private final String description;
    private final int errorCode;

    protected DJIError(String description) {
        this(description, -1);
    }

    protected DJIError(String description, int errorCode) {
        this.description = description;
        this.errorCode = errorCode;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return description;
    }
}
