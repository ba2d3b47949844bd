// Stand-in for com.mapbox.mapboxsdk.geometry.LatLngBounds of the Mapbox Maps SDK for Android 9.x
// (a north/east/south/west box with the SDK's validation in from()).
package com.mapbox.mapboxsdk.geometry;

public class LatLngBounds {
    private final double latitudeNorth;
    private final double longitudeEast;
    private final double latitudeSouth;
    private final double longitudeWest;

    LatLngBounds(double north, double east, double south, double west) {
        this.latitudeNorth = north;
        this.longitudeEast = east;
        this.latitudeSouth = south;
        this.longitudeWest = west;
    }

    public static LatLngBounds from(double latNorth, double lonEast, double latSouth, double lonWest) {
        checkLatitude(latNorth);
        checkLatitude(latSouth);
        checkLongitude(lonEast);
        checkLongitude(lonWest);
        if (latNorth < latSouth) {
            throw new IllegalArgumentException("latNorth cannot be less than latSouth");
        }
        if (lonEast < lonWest) {
            throw new IllegalArgumentException("lonEast cannot be less than lonWest");
        }
        return new LatLngBounds(latNorth, lonEast, latSouth, lonWest);
    }

    private static void checkLatitude(double lat) {
        if (Double.isNaN(lat) || Double.isInfinite(lat)) {
            throw new IllegalArgumentException("latitude must not be NaN or infinite");
        }
        if (Math.abs(lat) > 90.0) {
            throw new IllegalArgumentException("latitude must be between -90 and 90");
        }
    }

    private static void checkLongitude(double lon) {
        if (Double.isNaN(lon) || Double.isInfinite(lon)) {
            throw new IllegalArgumentException("longitude must not be NaN or infinite");
        }
    }

    public double getLatNorth() {
        return latitudeNorth;
    }

    public double getLatSouth() {
        return latitudeSouth;
    }

    public double getLonEast() {
        return longitudeEast;
    }

    public double getLonWest() {
        return longitudeWest;
    }

    public LatLng getCenter() {
        return new LatLng((latitudeNorth + latitudeSouth) / 2, (longitudeEast + longitudeWest) / 2);
    }

    /** The overlap of the two boxes (touching edges count), or null when they are disjoint. */
    public LatLngBounds intersect(LatLngBounds box) {
        double west = Math.max(longitudeWest, box.longitudeWest);
        double east = Math.min(longitudeEast, box.longitudeEast);
        double south = Math.max(latitudeSouth, box.latitudeSouth);
        double north = Math.min(latitudeNorth, box.latitudeNorth);
        if (east < west || north < south) {
            return null;
        }
        return new LatLngBounds(north, east, south, west);
    }
}
