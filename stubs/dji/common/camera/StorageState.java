// Stand-in for dji.common.camera.StorageState of the DJI Mobile SDK 4.x: storage location and capture count.
package dji.common.camera;

public class StorageState {
    private final SettingsDefinitions.StorageLocation storageLocation;
    private final long availableCaptureCount;

    private StorageState(Builder builder) {
        storageLocation = builder.storageLocation;
        availableCaptureCount = builder.availableCaptureCount;
    }

    public SettingsDefinitions.StorageLocation getStorageLocation() {
        return storageLocation;
    }

    public long getAvailableCaptureCount() {
        return availableCaptureCount;
    }

    public interface Callback {
        void onUpdate(StorageState state);
    }

    public static final class Builder {
        private SettingsDefinitions.StorageLocation storageLocation = SettingsDefinitions.StorageLocation.UNKNOWN;
        private long availableCaptureCount;

        public Builder storageLocation(SettingsDefinitions.StorageLocation location) {
            storageLocation = location;
            return this;
        }

        public Builder availableCaptureCount(long count) {
            availableCaptureCount = count;
            return this;
        }

        public StorageState build() {
            return new StorageState(this);
        }
    }
}
