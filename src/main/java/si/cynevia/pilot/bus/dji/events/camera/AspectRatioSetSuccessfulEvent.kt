/*
 * Marker DjiCommunicationEvent with no fields, and as a plain class its instances compare by
 * identity.
 */
package si.cynevia.pilot.bus.dji.events.camera

import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent

class AspectRatioSetSuccessfulEvent : DjiCommunicationEvent
