// Stand-in for com.mapbox.mapboxsdk.offline.OfflineRegion of the Mapbox Maps SDK for Android 9.x: an entry
// of OfflineManager's in-memory region list (no tiles are stored).
package com.mapbox.mapboxsdk.offline;

public class OfflineRegion {
    private final long id;
    private final OfflineRegionDefinition definition;
    private byte[] metadata;

    OfflineRegion(long id, OfflineRegionDefinition definition, byte[] metadata) {
        this.id = id;
        this.definition = definition;
        this.metadata = metadata;
    }

    public OfflineRegionDefinition getDefinition() {
        return definition;
    }

    public byte[] getMetadata() {
        return metadata;
    }

    /** Removes the region from the manager's list, then calls onDelete (onError if it was already gone). */
    public void delete(OfflineRegionDeleteCallback callback) {
        if (OfflineManager.remove(this)) {
            callback.onDelete();
        } else {
            callback.onError("Offline region " + id + " does not exist");
        }
    }

    public interface OfflineRegionDeleteCallback {
        void onDelete();

        void onError(String error);
    }
}
