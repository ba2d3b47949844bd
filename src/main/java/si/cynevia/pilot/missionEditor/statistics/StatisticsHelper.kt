/*
 * Computes mission statistics for the view and tracks which planned photos the camera has
 * captured. A path update resets all state, sums the flight distance, asks PathPhotoHelper for the
 * planned photo locations, and pushes distance, area, duration, dimensions, pixel size and counts
 * to the view. Later media file events are matched against those locations in forward order to
 * mark them taken and record the last photo reached. The matching needs the structure center
 * stored by a path update, so bumpCapturedPhotos matches nothing before the first update.
 */
package si.cynevia.pilot.missionEditor.statistics

import android.util.Size
import android.widget.TextView
import com.mapbox.mapboxsdk.geometry.LatLng
import kotlin.math.ceil
import kotlin.math.roundToInt
import si.cynevia.pilot.R
import si.cynevia.pilot.bus.dji.events.camera.DjiMediaFileEvent
import si.cynevia.pilot.helpers.CoordinateConverterHelper
import si.cynevia.pilot.helpers.MathHelper
import si.cynevia.pilot.missionEditor.MissionParameters
import si.cynevia.pilot.missionEditor.MissionSettingsParameters
import si.cynevia.pilot.missionEditor.model.MissionType
import si.cynevia.pilot.missionEditor.model.PhotoLocation
import si.cynevia.pilot.missionEditor.model.points.StructureCenterPoint
import si.cynevia.pilot.missionEditor.model.points.VertexPoint
import si.cynevia.pilot.missionEditor.path.PathPhotoHelper
import si.cynevia.pilot.missionEditor.path.PathResult

class StatisticsHelper {
    private val mathHelper = MathHelper()
    private val pathPhotoHelper = PathPhotoHelper()
    private val conversionHelper = CoordinateConverterHelper()
    private var expectedPhotos = 0
    private var capturedPhotos = 0
    /**
     * One entry per planned photo from the last path update; a non-null takenLocation marks the
     * entry as captured.
     */
    private var photosLocation = listOf<PhotoLocation>()
    /**
     * Replaced by the caller's instance on each update, so later writes to numberOfExpectedPhotos
     * and lastPhoto fields land in that shared object.
     */
    private var missionSettingsParameters = MissionSettingsParameters()
    private var structureCenter: StructureCenterPoint? = null

    fun updateStatisticsOnPathUpdate(
            statisticsView: StatisticsView,
            missionSettingsParameters: MissionSettingsParameters,
            missionType: MissionType,
            vertices: List<VertexPoint>,
            structureCenter: StructureCenterPoint,
            pathResult: PathResult
    ) {
        this.missionSettingsParameters = missionSettingsParameters
        this.structureCenter = structureCenter

        // Sensor width times altitude over focal length, for example 13.2 × 100 / 8.8 = 150.
        val groundWidth = (missionSettingsParameters.cameraSenzorSize.width * missionSettingsParameters.altitude) / missionSettingsParameters.cameraFocalLength
        val maxSpeed = missionSettingsParameters.maxSpeed

        // A new path discards every earlier captured mark along with the counts.
        expectedPhotos = 0
        capturedPhotos = 0
        photosLocation = listOf()
        var distance = .0
        var index = 0

        // Each segment adds its own length plus the gap from its end to the next segment's start,
        // so segments 0→10 and 12→20 give 10 + 2 + 8 = 20. With pathList, the gaps between
        // sublists are not counted.
        if (pathResult.pathList.isNullOrEmpty()) {
            pathResult.path.forEach { line ->
                distance += mathHelper.distance(line.start, line.end)
                if (index < pathResult.path.size - 1) {
                    distance += mathHelper.distance(line.end, pathResult.path[index + 1].start)
                }
                index++
            }
        } else {
            pathResult.pathList.forEach { pathObjectList ->
                index = 0
                pathObjectList.forEach { line ->
                    distance += mathHelper.distance(line.start, line.end)
                    if (index < pathObjectList.size - 1) {
                        distance += mathHelper.distance(line.end, pathObjectList[index + 1].start)
                    }
                    index++
                }
            }
        }

        photosLocation = pathPhotoHelper.calculatePhotosLocations(missionSettingsParameters, missionType, vertices, structureCenter, pathResult)

        // expectedPhotos was zeroed above, so this equals the number of planned locations.
        expectedPhotos += photosLocation.size
        this.missionSettingsParameters.numberOfExpectedPhotos = expectedPhotos
        val boundingBox = mathHelper.findBoundingBox(vertices)

        val northEastPoint = LatLng(boundingBox.northeast().latitude(), boundingBox.northeast().longitude())
        val southWestPoint = LatLng(boundingBox.southwest().latitude(), boundingBox.southwest().longitude())
        val northWestPoint = LatLng(southWestPoint.latitude, northEastPoint.longitude)

        // Both values are rounded results of distanceTo measured from the constructed corner to
        // the other two corners of the vertices' bounding box.
        val height = Math.abs(northWestPoint.distanceTo(southWestPoint)).roundToInt()
        val width = Math.abs(northWestPoint.distanceTo(northEastPoint)).roundToInt()

        // The last-photo marker from an earlier plan no longer applies to the new locations.
        this.missionSettingsParameters.lastPhotoLocation = null
        this.missionSettingsParameters.lastPhotoIndex = 0

        statisticsView.setDistance(distance.roundToInt())
        val localVertices = vertices.asSequence().map {
            conversionHelper.globalPointToLocal(it, structureCenter)
        }.toList()

        // Area is computed on vertices converted to local coordinates around the structure center.
        statisticsView.setArea(mathHelper.calculateArea(localVertices))

        // The first branch is linear in distance and photo count with fixed coefficients.
        // Otherwise the result is distance over max speed, scaled by 1.1 in curved mode or 1.3, so
        // 1000 at speed 10 in curved mode gives 110. Because distance is a Double, a zero speed
        // yields Infinity rather than an exception.
        statisticsView.setDuration(when {
            missionSettingsParameters.stopAndGo || missionType == MissionType.OLYMPIC || missionType == MissionType.CIRCLE || missionType == MissionType.DOME -> ceil((distance * 0.416112383080706) + (expectedPhotos * 2.71956447680359))
            missionSettingsParameters.curvedMode -> ceil((distance / maxSpeed) * 1.1)
            else -> ceil((distance / maxSpeed) * 1.3)
        })
        statisticsView.setDimensions(Size(height, width))
        statisticsView.setPixelSize(groundWidth / missionSettingsParameters.cameraSenzorSize.width)
        statisticsView.setNumPhotos(capturedPhotos, expectedPhotos)
    }

    fun addExpectedPhotosToMissionParameters(missionParameters: MissionParameters) {
        missionParameters.expectedPhotosNum = expectedPhotos
    }

    fun bumpCapturedPhotos(statisticsView: StatisticsView, event: DjiMediaFileEvent) {
        val photoLocationGl = LatLng(event.photoLocation.latitude, event.photoLocation.longitude)
        val closestPhotoLocationIndex = getClosestPhotoLocationIndex(photoLocationGl)

        closestPhotoLocationIndex?.let {
            photosLocation[it].takenLocation = photoLocationGl

            // With 10 locations, matches at indices 0 to 7 are recorded as the last photo, while 8
            // and 9 clear it.
            if (it < photosLocation.size - 2) {
                photosLocation[it].expectedLocation?.let { photoLocation ->
                    missionSettingsParameters.lastPhotoLocation = photoLocation
                    missionSettingsParameters.lastPhotoIndex = it
                }
            } else {
                missionSettingsParameters.lastPhotoLocation = null
                missionSettingsParameters.lastPhotoIndex = 0
            }
        }

        // Recounted from all entries, so the figure always equals the number of locations with a
        // takenLocation.
        capturedPhotos = 0
        photosLocation.forEach {
            if (it.takenLocation != null) {
                capturedPhotos++
            }
        }

        statisticsView.findViewById<TextView>(R.id.tv_numPhotos).text = "$capturedPhotos/$expectedPhotos"
    }

    fun clearCapturedPhotos(statisticsView: StatisticsView) {
        photosLocation.forEach {
            it.takenLocation = null
        }
        missionSettingsParameters.lastPhotoLocation = null
        missionSettingsParameters.lastPhotoIndex = 0

        // After clearing, the field shows only the expected count, without the captured part.
        statisticsView.findViewById<TextView>(R.id.tv_numPhotos).text = "$expectedPhotos"
    }

    private fun getClosestPhotoLocationIndex(photoLocation: LatLng): Int? {
        // The footprint along the sensor's height scaled by 1 − frontOverlap; height 8.8, altitude
        // 100, focal 8.8 and overlap 0.8 give 100 × 0.2 = 20.
        val maxDistance = ((missionSettingsParameters.cameraSenzorSize.height * missionSettingsParameters.altitude) / missionSettingsParameters.cameraFocalLength) * (1 - missionSettingsParameters.frontOverlap)

        // With no structure center (no path update yet) this falls through to null. The search
        // starts after the last taken entry and never revisits earlier misses.
        structureCenter?.let { structureCenter ->
            for (j in getLastIndex() until photosLocation.size) {
                photosLocation[j].expectedLocation?.let { expectedLocation ->
                    if (Math.abs(mathHelper.distance(
                                    conversionHelper.globalPointToLocal(expectedLocation, structureCenter.asPoint()),
                                    conversionHelper.globalPointToLocal(photoLocation, structureCenter.asPoint())
                            )) < maxDistance) {
                        // The first entry within range wins, even if a later one is closer.
                        return j
                    }
                }
            }
        }

        return null
    }

    // Index just after the most recently taken photo, or 0 if none was taken
    private fun getLastIndex(): Int {
        // Scanning from the end finds the highest taken index, so entries taken at 2 and 5 give 6,
        // even when 3 and 4 are still untaken.
        photosLocation.withIndex().reversed().forEach { (index, photoLocation) ->
            if (photoLocation.takenLocation != null) {
                return index + 1
            }
        }

        return 0
    }
}
