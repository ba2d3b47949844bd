package si.cynevia.pilot.dji.module

import dji.common.flightcontroller.FlightMode
import dji.common.flightcontroller.LocationCoordinate3D
import dji.common.model.LocationCoordinate2D

/**
 * The part of the SDK's FlightControllerState the app shows and checks. Speeds are in m/s, the
 * vertical speed positive when climbing; yaw is in degrees; homeHeight is the go-home height in metres.
 */
data class DjiFlightControllerState(
    val satelliteCount: Int,
    val flightMode: FlightMode?,
    val flightModeString: String?,
    val location: LocationCoordinate3D,
    val yaw: Double,
    val horizontalSpeed: Float,
    val verticalSpeed: Float,
    val homeLocation: LocationCoordinate2D,
    val homeHeight: Int
)
