/*
 * DjiCommunicationEvent with no fields, and two instances are never equal because it is not a data
 * class.
 */
package si.cynevia.pilot.bus.dji.events.camera

import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent

class GetCameraInfoEvent : DjiCommunicationEvent
