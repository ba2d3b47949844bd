/*
 * Field-less event; listeners react to its class, since it carries no payload.
 */
package si.cynevia.pilot.bus.dji.events.aircraft

import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent

class GetBasicDroneInfoEvent: DjiCommunicationEvent
