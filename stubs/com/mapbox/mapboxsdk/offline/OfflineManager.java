// Stand-in for com.mapbox.mapboxsdk.offline.OfflineManager of the Mapbox Maps SDK for Android 9.x: the
// offline regions live in one in-memory, process-wide list (the real one keeps them in a database with
// the downloaded tiles). Callbacks are called at once, on the caller's thread.
package com.mapbox.mapboxsdk.offline;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class OfflineManager {
    private static OfflineManager instance;
    private static final List<OfflineRegion> regions = new ArrayList<>();
    private static long nextId = 1;

    private OfflineManager() {
    }

    /**
     * The context is ignored here; the real manager uses it to open its database.
     */
    public static synchronized OfflineManager getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineManager();
        }
        return instance;
    }

    public void listOfflineRegions(ListOfflineRegionsCallback callback) {
        OfflineRegion[] list;
        synchronized (regions) {
            list = regions.toArray(new OfflineRegion[0]);
        }
        callback.onList(list);
    }

    public void createOfflineRegion(OfflineRegionDefinition definition, byte[] metadata,
                                    CreateOfflineRegionCallback callback) {
        OfflineRegion region;
        synchronized (regions) {
            region = new OfflineRegion(nextId++, definition, metadata);
            regions.add(region);
        }
        callback.onCreate(region);
    }

    static boolean remove(OfflineRegion region) {
        synchronized (regions) {
            return regions.remove(region);
        }
    }

    public interface ListOfflineRegionsCallback {
        void onList(OfflineRegion[] offlineRegions);

        void onError(String error);
    }

    public interface CreateOfflineRegionCallback {
        void onCreate(OfflineRegion offlineRegion);

        void onError(String error);
    }
}
