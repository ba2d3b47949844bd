// Stand-in for dji.common.model.LocationCoordinate2D of the DJI Mobile SDK 4.x: latitude and longitude in degrees.
package dji.common.model;

import java.io.Serializable;

public class LocationCoordinate2D implements Serializable {
    private final double latitude;
    private final double longitude;

    public LocationCoordinate2D(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    // NaN fails both range checks.
    public static boolean isValid(double latitude, double longitude) {
        return latitude >= -90.0 && latitude <= 90.0 && longitude >= -180.0 && longitude <= 180.0;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isValid() {
        return isValid(latitude, longitude);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LocationCoordinate2D)) return false;
        LocationCoordinate2D other = (LocationCoordinate2D) o;
        return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(latitude) + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        return "LocationCoordinate2D{latitude=" + latitude + ", longitude=" + longitude + "}";
    }
}
