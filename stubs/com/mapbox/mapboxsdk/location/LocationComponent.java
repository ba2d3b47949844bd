// Stand-in for com.mapbox.mapboxsdk.location.LocationComponent of the Mapbox Maps SDK for Android 9.x.
// There is no location engine: the last known location is null until forceLocationUpdate gives one.
package com.mapbox.mapboxsdk.location;

import android.location.Location;

public final class LocationComponent {
    private LocationComponentActivationOptions options;
    private boolean enabled;
    private Location lastLocation;
    private CompassEngine compassEngine = new LocationComponentCompassEngine();

    public LocationComponent() {
    }

    public void activateLocationComponent(LocationComponentActivationOptions options) {
        this.options = options;
    }

    public boolean isLocationComponentActivated() {
        return options != null;
    }

    public void setLocationComponentEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isLocationComponentEnabled() {
        return enabled;
    }

    public Location getLastKnownLocation() {
        return lastLocation;
    }

    public void forceLocationUpdate(Location location) {
        lastLocation = location;
    }

    public CompassEngine getCompassEngine() {
        return compassEngine;
    }

    public void setCompassEngine(CompassEngine compassEngine) {
        this.compassEngine = compassEngine;
    }
}
