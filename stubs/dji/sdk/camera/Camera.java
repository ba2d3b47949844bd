// Stand-in for dji.sdk.camera.Camera of the DJI Mobile SDK 4.x: keeps its callbacks; with no camera linked, every
// setting and reading fails with DJIError.COMMON_DISCONNECTED.
package dji.sdk.camera;

import dji.common.camera.SettingsDefinitions;
import dji.common.camera.StorageState;
import dji.common.camera.WhiteBalance;
import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseComponent;
import dji.sdk.media.MediaFile;

@SuppressWarnings("unchecked")
public class Camera extends BaseComponent {
    /**
     * Index 0 and empty ranges, so exposureModeRange() and shutterSpeedRange() give empty arrays,
     * where in the SDK a linked camera reports the values it supports.
     */
    private final Capabilities capabilities = new Capabilities(0);
    private MediaFile.Callback mediaFileCallback;
    private StorageState.Callback storageStateCallback;

    private static void fail(CommonCallbacks.CompletionCallback callback) {
        if (callback != null) callback.onResult(DJIError.COMMON_DISCONNECTED);
    }

    private static void fail(CommonCallbacks.CompletionCallbackWith<?> callback) {
        if (callback != null) callback.onFailure(DJIError.COMMON_DISCONNECTED);
    }

    public Capabilities getCapabilities() {
        return capabilities;
    }

    // The name comes from the linked camera; there is none.
    public String getDisplayName() {
        return null;
    }

    public void setMediaFileCallback(MediaFile.Callback callback) {
        mediaFileCallback = callback;
    }

    public void setStorageStateCallBack(StorageState.Callback callback) {
        storageStateCallback = callback;
    }

    public void startShootPhoto(CommonCallbacks.CompletionCallback callback) {
        fail(callback);
    }

    public void setShootPhotoMode(SettingsDefinitions.ShootPhotoMode mode, CommonCallbacks.CompletionCallback callback) {
        fail(callback);
    }

    public void setPhotoAspectRatio(SettingsDefinitions.PhotoAspectRatio ratio,
                                    CommonCallbacks.CompletionCallback callback) {
        fail(callback);
    }

    public void setExposureMode(SettingsDefinitions.ExposureMode mode, CommonCallbacks.CompletionCallback callback) {
        fail(callback);
    }

    public void getExposureMode(CommonCallbacks.CompletionCallbackWith<SettingsDefinitions.ExposureMode> callback) {
        fail(callback);
    }

    public void getISO(CommonCallbacks.CompletionCallbackWith<SettingsDefinitions.ISO> callback) {
        fail(callback);
    }

    public void setShutterSpeed(SettingsDefinitions.ShutterSpeed speed, CommonCallbacks.CompletionCallback callback) {
        fail(callback);
    }

    public void getShutterSpeed(CommonCallbacks.CompletionCallbackWith<SettingsDefinitions.ShutterSpeed> callback) {
        fail(callback);
    }

    public void setWhiteBalance(WhiteBalance whiteBalance, CommonCallbacks.CompletionCallback callback) {
        fail(callback);
    }

    public void getWhiteBalance(CommonCallbacks.CompletionCallbackWith<WhiteBalance> callback) {
        fail(callback);
    }

    public void getAperture(CommonCallbacks.CompletionCallbackWith<SettingsDefinitions.Aperture> callback) {
        fail(callback);
    }

    public void getFocusRingValueUpperBound(CommonCallbacks.CompletionCallbackWith<Integer> callback) {
        fail(callback);
    }

    public void setFocusRingValue(int value, CommonCallbacks.CompletionCallback callback) {
        fail(callback);
    }
}
