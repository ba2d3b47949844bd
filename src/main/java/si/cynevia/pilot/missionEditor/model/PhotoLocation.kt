package si.cynevia.pilot.missionEditor.model

import com.mapbox.mapboxsdk.geometry.LatLng

/**
 * Class to hold pairs of locations. First is the actual location where the photo was taken
 * and second is the expected location of the photo if everything according to plan.
 */
data class PhotoLocation(var takenLocation: LatLng?, var expectedLocation: LatLng?)
