// Stand-in for com.mapbox.mapboxsdk.location.CompassEngine of the Mapbox Maps SDK for Android 9.x.
package com.mapbox.mapboxsdk.location;

public interface CompassEngine {
    void addCompassListener(CompassListener compassListener);

    float getLastHeading();
}
