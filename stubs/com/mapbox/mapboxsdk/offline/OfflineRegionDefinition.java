// Stand-in for com.mapbox.mapboxsdk.offline.OfflineRegionDefinition of the Mapbox Maps SDK for Android 9.x.
package com.mapbox.mapboxsdk.offline;

public interface OfflineRegionDefinition {
    String getStyleURL();
}
