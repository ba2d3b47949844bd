package si.cynevia.pilot.helpers

import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.geometry.LatLng
import si.cynevia.pilot.missionEditor.model.points.LocalPoint
import si.cynevia.pilot.missionEditor.model.points.MapPoint
import kotlin.math.PI
import kotlin.math.cos

class CoordinateConverterHelper {
    companion object{
        /**
         * Equatorial radius in metres; treating the Earth as a sphere of this radius, one degree
         * of latitude is about 111319.5 m.
         */
        const val EARTH_RADIUS = 6378137.0;
    }

    /**
     * This function converts global point (latlng) to cartesian coordinates (meters) around reference point
     */
    fun globalPointToLocal(lat: Double, long: Double, referenceLat: Double, referenceLong: Double): LocalPoint{
        // Equirectangular approximation: x is the longitude difference in radians scaled by the
        // radius and by cos(reference latitude), and y is the latitude difference in radians times
        // the radius. At latitude 60, 0.001 degrees east gives about 55.7 m. Accuracy falls with
        // distance from the reference and near the poles.
        return LocalPoint((long-referenceLong) * EARTH_RADIUS * cos(referenceLat/180*PI)/180*PI,
            (lat - referenceLat) * EARTH_RADIUS/180*PI);
    }

    /**
     * This function converts global point (latlng) to cartesian coordinates (meters) around reference point
     */
    fun globalPointToLocal(point: Point, reference: Point): LocalPoint{
        return globalPointToLocal(point.latitude(), point.longitude(), reference.latitude(), reference.longitude());
    }
    /**
     * This function converts global point (latlng) to cartesian coordinates (meters) around reference point
     */
    fun globalPointToLocal(point: LatLng, reference: Point): LocalPoint{
        return globalPointToLocal(point.latitude, point.longitude, reference.latitude(), reference.longitude());
    }
    /**
     * This function converts global point (latlng) to cartesian coordinates (meters) around reference point
     */
    fun globalPointToLocal(point: LatLng, reference: LatLng): LocalPoint{
        return globalPointToLocal(point.latitude, point.longitude, reference.latitude, reference.longitude);
    }

    /**
     * This function converts global point (latlng) to cartesian coordinates (meters) around reference point
     */
    fun globalPointToLocal(point: MapPoint, reference: MapPoint): LocalPoint{
        return globalPointToLocal(point.latitude, point.longitude, reference.latitude, reference.longitude);
    }



    /**
     * Converts from cartesian coordinates around reference point to global coordinates
     */
    fun localPointToGlobal(locX: Double, locY: Double, referenceLat: Double, referenceLong: Double): LatLng{
        // Exact inverse of globalPointToLocal, so a round trip with the same reference returns the
        // starting point; cos(referenceLat) nears zero at the poles.
        return LatLng(
            (locY/EARTH_RADIUS)/PI*180 + referenceLat,
            referenceLong + locX/EARTH_RADIUS/cos(referenceLat/180*PI)/PI*180
        );
    }

    /**
     * Converts from cartesian coordinates around reference point to global coordinates
     */
    fun localPointToGlobal(point: LocalPoint, referenceLat: Double, referenceLong: Double): LatLng{
        return localPointToGlobal(point.x, point.y, referenceLat, referenceLong);
    }

    /**
     * Converts from cartesian coordinates around reference point to global coordinates
     */
    fun localPointToGlobal(point: LocalPoint, reference: Point): LatLng{
        return localPointToGlobal(point, reference.latitude(), reference.longitude());
    }
    /**
     * Converts from cartesian coordinates around reference point to global coordinates
     */
    fun localPointToGlobal(point: LocalPoint, reference: MapPoint): LatLng{
        return localPointToGlobal(point, reference.latitude, reference.longitude);
    }
    /**
     * Converts from cartesian coordinates around reference point to global coordinates
     */
    fun localPointToGlobal(point: LocalPoint, reference: LatLng): LatLng{
        return localPointToGlobal(point.x, point.y, reference.latitude, reference.longitude);
    }





    /**
     * This function moves point by some delta given in cartesian coordinates
     * @param point - point to move
     * @param reference - point relative to which to move
     * @param localDeltaX - delta x in cartesian coordinates
     * @param localDeltaY - delta y in cartesian coordinates
     */
    fun moveGlobalPoint(point: MapPoint, reference: MapPoint, localDeltaX: Double, localDeltaY: Double){
        // The point goes through local metres so the move is a true distance in metres instead of
        // in degrees.
        val localPoint = globalPointToLocal(point, reference);
        localPoint.x += localDeltaX;
        localPoint.y += localDeltaY;
        // Mutates the point in place; the same reference must be used in both directions for the
        // shift to match the deltas.
        point.setCoordinates(localPointToGlobal(localPoint, reference.latitude, reference.longitude));
    }

}
