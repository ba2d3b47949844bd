/*
 * Event type that signals successful DJI SDK registration and carries no data.
 */
package si.cynevia.pilot.bus.dji.events.sdk

import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent

class DjiSdkRegistrationSuccessfulEvent : DjiCommunicationEvent
