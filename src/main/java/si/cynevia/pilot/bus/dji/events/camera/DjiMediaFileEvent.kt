/*
 * Pairs a DJI MediaFile with a 3D location in one data event, and neither value may be null.
 */
package si.cynevia.pilot.bus.dji.events.camera

import dji.common.flightcontroller.LocationCoordinate3D
import dji.sdk.media.MediaFile

import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent

data class DjiMediaFileEvent(
    val mediaFile: MediaFile,
    val photoLocation: LocationCoordinate3D
) : DjiCommunicationEvent
