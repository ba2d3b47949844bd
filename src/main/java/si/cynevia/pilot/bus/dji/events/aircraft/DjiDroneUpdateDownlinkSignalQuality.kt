/*
 * Event carrying a downlink signal strength as a plain integer.
 */
package si.cynevia.pilot.bus.dji.events.aircraft

import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent

data class DjiDroneUpdateDownlinkSignalQuality(
  val signalStrength: Int
): DjiCommunicationEvent
