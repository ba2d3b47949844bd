/*
 * Event holding a remaining battery percentage; as a data class, it compares by value.
 */
package si.cynevia.pilot.bus.dji.events.aircraft

import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent

data class DjiDroneBatteryEvent(
  val remainingPercentage: Int
): DjiCommunicationEvent
