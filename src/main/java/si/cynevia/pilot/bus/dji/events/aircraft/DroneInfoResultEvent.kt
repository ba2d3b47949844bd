/*
 * Bundles connection, camera name, capture count and mission status; the camera name may be null.
 */
package si.cynevia.pilot.bus.dji.events.aircraft

import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent

data class DroneInfoResultEvent(
  val isConnected: Boolean,
  val cameraName: String?,
  val availableCaptureCount: Long,
  val isMissionActive: Boolean,
) : DjiCommunicationEvent
