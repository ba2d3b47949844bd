/*
 * Wraps one flight controller state snapshot for the bus; equality delegates to that state's own
 * equals.
 */
package si.cynevia.pilot.bus.dji.events.aircraft

import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent
import si.cynevia.pilot.dji.module.DjiFlightControllerState

data class DjiFlightControllerStateUpdateEvent(
  val djiFlightControllerState: DjiFlightControllerState
) : DjiCommunicationEvent
