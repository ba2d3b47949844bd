// Stand-in for com.mapbox.mapboxsdk.location.LocationComponent of the Mapbox Maps SDK for Android 9.x.
// Its location engine is the device's LocationManager: once activated and enabled, the last known location
// is the newest one the enabled providers know (null without one or without the permission).
package com.mapbox.mapboxsdk.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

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

    public void setLocationComponentEnabled(boolean enabled) {
        // The SDK throws while not activated; this stub accepts the flag anyway.
        this.enabled = enabled;
    }

    public boolean isLocationComponentEnabled() {
        return enabled;
    }

    public Location getLastKnownLocation() {
        // Not activated gives null here; the SDK throws instead.
        if (lastLocation == null && options != null && enabled) {
            return deviceLocation();
        }
        return lastLocation;
    }

    private Location deviceLocation() {
        LocationManager manager = (LocationManager) options.context().getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return newest;
    }

    public CompassEngine getCompassEngine() {
        return compassEngine;
    }
}
