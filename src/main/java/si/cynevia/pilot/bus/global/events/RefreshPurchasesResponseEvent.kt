/*
 * GlobalBus reply that holds the subscription state and nullable prices; error defaults to null.
 */
package si.cynevia.pilot.bus.global.events

data class RefreshPurchasesResponseEvent(val subsActive: Boolean, val priceMonthly: String?, val priceYearly: String?, val error: String? = null) : GlobalCommunicationEvent
