// Stand-in for com.mapbox.mapboxsdk.offline.OfflineRegionDefinition of the Mapbox Maps SDK for Android 9.x.
package com.mapbox.mapboxsdk.offline;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public interface OfflineRegionDefinition {
    LatLngBounds getBounds();

    double getMinZoom();

    double getMaxZoom();

    float getPixelRatio();

    String getStyleURL();

    String getType();
}
