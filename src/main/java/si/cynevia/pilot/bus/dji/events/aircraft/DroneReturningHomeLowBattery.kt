/*
 * Event carrying a flag for whether the drone is returning home.
 */
package si.cynevia.pilot.bus.dji.events.aircraft

import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent

data class DroneReturningHomeLowBattery(
  val isReturning: Boolean
): DjiCommunicationEvent
