/*
 * DjiCommunicationEvent with no fields, so its class is its only content.
 */
package si.cynevia.pilot.bus.dji.events.camera

import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent

class CaptureCameraImageEvent : DjiCommunicationEvent
