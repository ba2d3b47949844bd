// Stand-in for com.mapbox.mapboxsdk.plugins.offline.offline.OfflinePlugin of the Mapbox offline plugin. The
// real plugin creates the region and downloads its tiles in a foreground service; with no tiles to fetch,
// this one only creates the region in OfflineManager's list, at once.
package com.mapbox.mapboxsdk.plugins.offline.offline;

import android.content.Context;

import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.plugins.offline.model.OfflineDownloadOptions;

public class OfflinePlugin {
    private static OfflinePlugin instance;
    private final Context context;

    private OfflinePlugin(Context context) {
        this.context = context;
    }

    public static synchronized OfflinePlugin getInstance(Context context) {
        if (instance == null) {
            instance = new OfflinePlugin(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public void startDownload(OfflineDownloadOptions options) {
        // No listener hears of progress or completion here, unlike the real plugin.
        OfflineManager.getInstance(context).createOfflineRegion(options.definition(), options.metadata(),
            new OfflineManager.CreateOfflineRegionCallback() {
                @Override
                public void onCreate(OfflineRegion offlineRegion) {
                }

                @Override
                public void onError(String error) {
                }
            });
    }
}
