// Stand-in for dji.common.flightcontroller.LocationCoordinate3D of the DJI Mobile SDK 4.x: latitude, longitude
// (degrees) and altitude (metres above the take-off point).
package dji.common.flightcontroller;

public class LocationCoordinate3D {
    private double latitude;
    private double longitude;
    private float altitude;

    public LocationCoordinate3D(double latitude, double longitude, float altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAltitude() {
        return altitude;
    }

    @Override
    public String toString() {
        return "LocationCoordinate3D{latitude=" + latitude + ", longitude=" + longitude + ", altitude=" + altitude + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LocationCoordinate3D)) return false;
        LocationCoordinate3D other = (LocationCoordinate3D) o;
        return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0
                && Float.compare(altitude, other.altitude) == 0;
    }

    @Override
    public int hashCode() {
        int result = Double.hashCode(latitude);
        result = 31 * result + Double.hashCode(longitude);
        return 31 * result + Float.hashCode(altitude);
    }
}
