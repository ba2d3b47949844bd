/*
 * DjiCommunicationEvent with no fields that carries no parameter values, only its type.
 */
package si.cynevia.pilot.bus.dji.events.camera

import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent

class RequestCameraParametersEvent : DjiCommunicationEvent
