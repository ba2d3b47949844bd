/*
 * Carries no fields, so receivers can tell it apart only by its DjiCommunicationEvent subtype.
 */
package si.cynevia.pilot.bus.dji.events.camera

import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent

class AspectRatioSetFailedEvent : DjiCommunicationEvent
