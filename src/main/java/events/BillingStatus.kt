/*
 * A billing response code with its debug text, which BridgeHelpers.billingOutcome turns into a
 * pair.
 */
package events

data class BillingStatus(val responseCode: Int, val debugMessage: String)
