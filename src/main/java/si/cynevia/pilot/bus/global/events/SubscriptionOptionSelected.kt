/*
 * GlobalBus event that carries a SubscriptionType nested in BillingActivity's companion object.
 */
package si.cynevia.pilot.bus.global.events

import si.cynevia.pilot.billing.BillingActivity

data class SubscriptionOptionSelected(val subscriptionType: BillingActivity.Companion.SubscriptionType) : GlobalCommunicationEvent
