/*
 * Planar and geographic helper math for mission editing: midpoints of coordinate pairs, path
 * lengths, rotation and vector arithmetic on local x/y points, line intersection, path reversal,
 * bounding boxes, evenly spaced points along a line, and polygon area. The class holds no state,
 * so its methods can be called in any order. The two-point distance wraps the polyline distance,
 * and calculatePointOnLine relies on it to decide when to stop.
 */
package si.cynevia.pilot.helpers

import com.mapbox.geojson.BoundingBox
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.geometry.LatLng
import si.cynevia.pilot.missionEditor.model.LocalLine
import si.cynevia.pilot.missionEditor.model.points.LocalPoint
import si.cynevia.pilot.missionEditor.model.points.StructurePoint
import si.cynevia.pilot.missionEditor.model.points.VertexPoint
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import kotlin.math.sqrt

class MathHelper {

    /**
     * Adds half the absolute difference to the smaller value, which equals the plain average; e.g.
     * latitudes 46.0 and 46.4 give 46.2. Longitudes 179 and -179 give 0.
     */
    fun calculateInBetween(latitude1: Double, longitude1: Double, latitude2: Double, longitude2: Double): LatLng {
        val dist_lat = abs(latitude2 - latitude1) / 2
        val dist_long = abs(longitude2 - longitude1) / 2
        val latitude = if (latitude1 > latitude2) latitude2 + dist_lat else latitude1 + dist_lat
        val longitude = if (longitude1 > longitude2) longitude2 + dist_long else longitude1 + dist_long
        return LatLng(latitude, longitude)
    }

    fun calculateInBetween(a: Point, b: Point): LatLng {
        return this.calculateInBetween(a.latitude(), a.longitude(), b.latitude(), b.longitude())
    }

    fun calculateInBetween(a: StructurePoint, b: StructurePoint): LatLng {
        return this.calculateInBetween(a.latitude, a.longitude, b.latitude, b.longitude)
    }

    fun distance(a: LocalPoint, b: LocalPoint): Double {
        return distance(listOf(a, b))
    }

    fun distance( point: LocalPoint): Double {
        return sqrt((point.x * point.x) + (point.y * point.y))
    }

    /**
     * Sums the lengths of consecutive segments; with zero or one point the loop range is empty and
     * the result is 0.0. E.g. (0,0), (3,4), (3,8) gives 5 + 4 = 9.
     */
    fun distance(coordinates: List<LocalPoint>): Double {
        var distance: Double = 0.0
        for (i in 0..coordinates.size - 2) {    //else the index goes out of bounds
            distance += sqrt(
                (coordinates[i].y - coordinates[i + 1].y) *
                        (coordinates[i].y - coordinates[i + 1].y) +
                        (coordinates[i].x - coordinates[i + 1].x) *
                        (coordinates[i].x - coordinates[i + 1].x))
        }
        return distance
    }

    fun rotateLocalPoint(point: LocalPoint, angle: Double): LocalPoint {
        // Degrees to radians; with these signs (1,0) rotated by 90 becomes (0,-1).
        val alfa = angle / 180 * PI
        val x = point.x * cos(alfa) + point.y * sin(alfa)
        val y = point.y * cos(alfa) - point.x * sin(alfa)
        return LocalPoint(x, y)
    }

    fun subtract(point1: LocalPoint, point2: LocalPoint): LocalPoint {
        val x = point1.x - point2.x
        val y = point1.y - point2.y
        return LocalPoint(x, y)
    }

    fun sum(point1: LocalPoint, factor: Double, point2: LocalPoint): LocalPoint {
        val x = point1.x + factor * point2.x
        val y = point1.y + factor * point2.y
        return LocalPoint(x, y)
    }

    /**
     * The elvis return handles an empty list before first() is reached, so first() cannot throw;
     * only x is compared.
     */
    fun getMinMaxLongitude(array: List<LocalPoint>): MinMax? {
        var min = array.firstOrNull()?.x ?: return null
        var max = array.first().x

        for(point in array) {
            if(point.x < min) {
                min = point.x
            }

            if(point.x > max) {
                max = point.x
            }
        }

        return MinMax(
            min,
            max
        )
    }

    // Intersection of the line through point11/point12 with the line through point21/point22;
    // falls back to point12 when the result is not a valid point (e.g. parallel lines)
    fun intersection(point11: LocalPoint, point12: LocalPoint, point21: LocalPoint, point22: LocalPoint): LocalPoint {
        val x1 = point11.x
        val x2 = point12.x
        val x3 = point21.x
        val x4 = point22.x
        val y1 = point11.y
        val y2 = point12.y
        val y3 = point21.y
        val y4 = point22.y

        // a and d are cross products of each line's endpoints, and b, c, e and f are coordinate
        // differences; the shared denominator is zero for parallel lines.
        val a = ((x1*y2)-(y1*x2))
        val b = x3-x4
        val c = x1-x2
        val d = (x3*y4)-(y3*x4)
        val e = y3-y4
        val f = y1-y2

        // E.g. the line through (0,0) and (1,1) and the line through (0,2) and (2,0) give a
        // denominator of -4 and the point (1,1).
        val x = ((a*b) - (c*d)) / ((c*e) - (f*b))
        val y = ((a*e) - (f*d)) / ((c*e) - (f*b))
        val result = LocalPoint(x, y)
        if(!result.isValid()) {
            return point12
        }
        return result
    }

    fun flip(line: LocalLine): LocalLine {
        return LocalLine(
            line.end,
            line.start
        )
    }

    /**
     * Reverses the direction of each segment but keeps their order, whereas flipPathStartAndStop
     * keeps directions and reverses the order.
     */
    fun flipPathLineStartAndStop(path : List<LocalLine>): List<LocalLine> {
        val flippedPath = mutableListOf<LocalLine>()
        path.forEach {
            flippedPath.add(
                LocalLine(
                    it.end,
                    it.start,
                )
            )
        }
        return flippedPath
    }

    fun flipPathStartAndStop(path : List<LocalLine>): List<LocalLine> {
        return path.reversed()
    }

    fun flipPath(path: List<LocalPoint>): List<LocalPoint> {
        val flippedPath = mutableListOf<LocalPoint>()
        for(i in path.indices.reversed()) {
            flippedPath.add(path[i])
        }

        return flippedPath
    }

    fun findBoundingBox(vertices: List<VertexPoint>): BoundingBox {
        // The starting extremes lie outside valid ranges, so the first vertex replaces them; an
        // empty list returns them unchanged.
        var minLat:Double = 990.0
        var maxLat:Double = -999.0
        var minLong:Double = 990.0
        var maxLong:Double = -990.0

        for(vertex in vertices) {
            if(vertex.latitude < minLat) minLat = vertex.latitude
            if(vertex.latitude > maxLat) maxLat = vertex.latitude
            if(vertex.longitude < minLong) minLong = vertex.longitude
            if(vertex.longitude > maxLong) maxLong = vertex.longitude
        }

        return BoundingBox.fromPoints(
            Point.fromLngLat(minLong, minLat),
            Point.fromLngLat(maxLong, maxLat)
        )
    }

    fun calculatePointOnLine(line: LocalLine, step: Double): List<LocalPoint> {
        val output = mutableListOf<LocalPoint>()

        // Each call interpolates a point step units from a toward b, records it and recurses from
        // it, stopping once step or less remains, so b is never added. E.g. length 10 with step 3
        // yields points at 3, 6 and 9. step must be positive for the remaining length to shrink.
        fun calculatePointRec(a: LocalPoint, b: LocalPoint, step: Double) {
            val length = distance(a, b)
            if(length > step) {
                val stepPercentage: Double = step / length
                val aPercentage: Double = 1f - stepPercentage
                val aPoint = LocalPoint(
                    a.x * aPercentage + b.x * stepPercentage,
                    a.y * aPercentage + b.y * stepPercentage
                )
                output.add(aPoint)
                calculatePointRec(aPoint, b, step)
            }
        }

        calculatePointRec(line.start, line.end, step)

        return output
    }

    // Polygon area from the trapezoid sums over all edges (closing edge included)
    fun calculateArea(points: List<LocalPoint>): Double {
        if(points.size <= 2) {
            return 0.0
        }

        var area:Double = 0.0

        // Each point is paired with its predecessor, and the first with the last; the sign depends
        // on winding order, so max(area, -area) takes the absolute value. E.g. the square (0,0),
        // (1,0), (1,1), (0,1) sums to -1 and returns 1.0.
        points.forEachIndexed { index, point ->
            val nextPoint = if(index > 0) {
                points.get(index - 1)
            } else {
                points.last()
            }
            area += (point.y + nextPoint.y)/2 * (point.x - nextPoint.x)
        }
        return max(area, -area)
    }
}
