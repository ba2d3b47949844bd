/*
 * Turns two LatLng positions into a whole-number distance and a bearing in degrees, both worked
 * out from a local point built from the pair.
 */
package si.cynevia.pilot.missionEditor.distance

import com.mapbox.mapboxsdk.geometry.LatLng
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import si.cynevia.pilot.helpers.CoordinateConverterHelper
import si.cynevia.pilot.helpers.MathHelper
import si.cynevia.pilot.missionEditor.model.points.LocalPoint

class DistanceHelper {

    private val mathHelper = MathHelper()
    private val coordinateConverterHelper = CoordinateConverterHelper()

    fun calculateDistance(userLocation: LatLng, droneLocation: LatLng) : Int {
        val localPoint = coordinateConverterHelper.globalPointToLocal(droneLocation, userLocation)
        // abs keeps the result non-negative, so it cannot collide with the -1 that marks missing
        // data in the view.
        return abs(mathHelper.distance(LocalPoint(0.0, 0.0), localPoint)).toInt()
    }

    fun calculateBearing(origin: LatLng, destination: LatLng) : Double {
        val localPoint = coordinateConverterHelper.globalPointToLocal(destination, origin)
        // With x passed first, atan2 measures from the +y axis towards +x: x=1, y=1 gives 45, and
        // x=-1, y=0 gives -90, so results run from -180 to 180.
        return atan2(localPoint.x, localPoint.y) * 180 / PI
    }
}
