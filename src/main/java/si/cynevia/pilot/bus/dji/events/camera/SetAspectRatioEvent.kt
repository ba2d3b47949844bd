/*
 * DjiCommunicationEvent with no fields that holds no ratio value, only its type.
 */
package si.cynevia.pilot.bus.dji.events.camera

import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent

class SetAspectRatioEvent : DjiCommunicationEvent
