// Stand-in for com.mapbox.mapboxsdk.location.CompassListener of the Mapbox Maps SDK for Android 9.x.
package com.mapbox.mapboxsdk.location;

public interface CompassListener {
    void onCompassChanged(float userHeading);

    void onCompassAccuracyChange(int compassStatus);
}
