/*
 * Event carrying one flag that reports whether compass errors exist.
 */
package si.cynevia.pilot.bus.dji.events.aircraft

import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent

class CheckCompassErrorResultEvent(val hasErrors: Boolean): DjiCommunicationEvent
