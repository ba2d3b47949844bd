// Stand-in for the Mapbox Maps SDK 9.x default compass engine (the real one reads the rotation sensors;
// this one has no sensors: its heading stays 0, so it has nothing to tell its listeners).
package com.mapbox.mapboxsdk.location;

public class LocationComponentCompassEngine implements CompassEngine {
    @Override
    public void addCompassListener(CompassListener compassListener) {
    }

    @Override
    public float getLastHeading() {
        return 0;
    }
}
