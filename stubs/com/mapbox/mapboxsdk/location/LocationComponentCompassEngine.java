// Stand-in for the Mapbox Maps SDK 9.x default compass engine (the real one reads the rotation sensors;
// this one has no sensors: it reports what updateHeading/updateAccuracy are given, heading 0 until then).
package com.mapbox.mapboxsdk.location;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationComponentCompassEngine implements CompassEngine {
    private final List<CompassListener> listeners = new CopyOnWriteArrayList<>();
    private float lastHeading;
    private int lastAccuracy;

    @Override
    public void addCompassListener(CompassListener compassListener) {
        listeners.add(compassListener);
    }

    @Override
    public void removeCompassListener(CompassListener compassListener) {
        listeners.remove(compassListener);
    }

    @Override
    public int getLastAccuracySensorStatus() {
        return lastAccuracy;
    }

    @Override
    public float getLastHeading() {
        return lastHeading;
    }

    /** Stand-in only: a new heading, in degrees, as a sensor would report it. */
    public void updateHeading(float heading) {
        lastHeading = heading;
        for (CompassListener listener : listeners) {
            listener.onCompassChanged(heading);
        }
    }

    /** Stand-in only: a new sensor accuracy (SensorManager.SENSOR_STATUS_*). */
    public void updateAccuracy(int accuracy) {
        lastAccuracy = accuracy;
        for (CompassListener listener : listeners) {
            listener.onCompassAccuracyChange(accuracy);
        }
    }
}
