// Stand-in for dji.common.camera.StorageState of the DJI Mobile SDK 4.x: storage location and capture count.
package dji.common.camera;

public class StorageState {
    private SettingsDefinitions.StorageLocation storageLocation = SettingsDefinitions.StorageLocation.UNKNOWN;
    private long availableCaptureCount;

    public SettingsDefinitions.StorageLocation getStorageLocation() {
        return storageLocation;
    }

    public long getAvailableCaptureCount() {
        return availableCaptureCount;
    }

    public interface Callback {
        void onUpdate(StorageState state);
    }
}
