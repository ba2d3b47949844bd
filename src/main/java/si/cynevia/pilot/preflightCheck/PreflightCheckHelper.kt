/*
 * Turns raw drone readings into a ComponentState for each preflight item, and each method is a
 * stand-alone pass/fail test. Null or invalid input yields FAILED, and no method here ever returns
 * WAITING. The methods share no state, so they can be called in any order and repeated freely.
 */
package si.cynevia.pilot.preflightCheck

import com.mapbox.mapboxsdk.geometry.LatLng

import dji.common.flightcontroller.FlightMode
import dji.common.mission.waypoint.WaypointMission
import dji.common.model.LocationCoordinate2D

import kotlin.math.abs

class PreflightCheckHelper  {

    fun validateDroneDistanceToGrid(
        homeLocation: LocationCoordinate2D?,
        waypointMissionBuilder: WaypointMission.Builder?
    ): ComponentState {
        if(homeLocation == null || !homeLocation.isValid || waypointMissionBuilder == null)return ComponentState.FAILED
        val homePosition = LatLng(homeLocation.latitude,homeLocation.longitude)
        // Every waypoint has to be within 2000 m of the home point
        var isClose = true
        // A null waypoint list skips the loop and leaves isClose true, so a builder without
        // waypoints passes.
        waypointMissionBuilder.waypointList?.forEach {
            // distanceTo gives metres, so a single waypoint 2100 m away sets isClose to false and
            // the whole check fails.
            val distance = LatLng(it.coordinate.latitude,it.coordinate.longitude).distanceTo(homePosition)
            if(abs(distance) > 2000)
                isClose = false
        }
        if(isClose){
            return ComponentState.RESOLVED
        }
        return ComponentState.FAILED
    }

    fun validateStorageState(
        expectedPhotos: Int?,
        availableCaptureCount: Long?,
    ): ComponentState {
        if(expectedPhotos == null || availableCaptureCount == null) return ComponentState.FAILED
        // Needs more than 20% spare capacity: 100 expected photos need at least 121 captures,
        // since 120 is not greater than 120.0.
        if(availableCaptureCount > expectedPhotos*1.2) return ComponentState.RESOLVED
        return ComponentState.FAILED
    }

    fun validateBatteryState(percentRemaining: Int): ComponentState {
        // The limit is strict: 30 percent fails and 31 passes.
        if(percentRemaining > 30) return ComponentState.RESOLVED
        return ComponentState.FAILED
    }

    fun validateSatelliteCount(satelliteCt: Int): ComponentState {
        // Ten satellites is the lowest count that passes.
        if(satelliteCt >= 10) return ComponentState.RESOLVED
        return ComponentState.FAILED
    }

    fun validateHomeLocation(homeLocation: LocationCoordinate2D?): ComponentState {
        if(homeLocation != null && homeLocation.isValid) return ComponentState.RESOLVED
        return ComponentState.FAILED
    }

    fun validateFlightMode(flightMode: FlightMode?): ComponentState {
        // Only GPS_ATTI passes; every other mode, and null, fails.
        if(flightMode != null && flightMode == FlightMode.GPS_ATTI) return ComponentState.RESOLVED
        return ComponentState.FAILED
    }

    fun validateMissionUpload(uploadSuccessful: Boolean): ComponentState {
        if(uploadSuccessful) return ComponentState.RESOLVED
        return ComponentState.FAILED
    }
}
