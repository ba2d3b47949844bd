package si.cynevia.pilot.dji

import dji.common.flightcontroller.LocationCoordinate3D
import dji.common.model.LocationCoordinate2D

/**
 * The aircraft location has no fix while latitude or longitude is NaN or out of range.
 */
fun LocationCoordinate3D.isValid(): Boolean = LocationCoordinate2D.isValid(latitude, longitude)
