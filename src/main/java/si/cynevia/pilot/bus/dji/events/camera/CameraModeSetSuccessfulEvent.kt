/*
 * DjiCommunicationEvent with no fields, so its type alone is the message and equality is by
 * identity.
 */
package si.cynevia.pilot.bus.dji.events.camera

import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent

class CameraModeSetSuccessfulEvent : DjiCommunicationEvent
