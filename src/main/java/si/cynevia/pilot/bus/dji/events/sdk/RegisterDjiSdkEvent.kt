/*
 * Event type with no payload that requests DJI SDK registration.
 */
package si.cynevia.pilot.bus.dji.events.sdk

import si.cynevia.pilot.bus.dji.events.DjiCommunicationEvent

class RegisterDjiSdkEvent : DjiCommunicationEvent
