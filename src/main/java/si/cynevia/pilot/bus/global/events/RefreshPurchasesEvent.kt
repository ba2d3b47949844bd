/*
 * GlobalBus event type with no payload, so listeners match it only by its class.
 */
package si.cynevia.pilot.bus.global.events

class RefreshPurchasesEvent : GlobalCommunicationEvent
