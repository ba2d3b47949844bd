/*
 * Event carrying an available capture count as a Long.
 */
package si.cynevia.pilot.bus.dji.events.aircraft

import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent

data class DjiStorageStateEvent(
  val availableCaptureCount: Long
): DjiCommunicationEvent
