/*
 * Field-less event for a drone connection, matched only by class.
 */
package si.cynevia.pilot.bus.dji.events.aircraft

import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent

class DjiDroneConnectedEvent : DjiCommunicationEvent
