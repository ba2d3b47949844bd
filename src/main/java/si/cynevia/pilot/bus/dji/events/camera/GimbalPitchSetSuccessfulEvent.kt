/*
 * Marker DjiCommunicationEvent without fields, so receivers can act only on its type.
 */
package si.cynevia.pilot.bus.dji.events.camera

import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent

class GimbalPitchSetSuccessfulEvent : DjiCommunicationEvent
