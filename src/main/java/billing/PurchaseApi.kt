/*
 * Forwards Dart's billing calls to the BillingClient and answers through a ResultCallback. Each
 * call passes the client a bound reply method of a NativeBridgeHandler built from a per-call kind
 * and the callback. The client's user-choice listener is wired once, at construction, to a kind-7
 * handler over the callback API.
 */
package billing

import bridge.NativeBridgeHandler
import com.android.billingclient.api.BillingClient

class PurchaseApi(private val client: BillingClient, callbacks: PurchaseCallbackApi) {
    init {
        // Assigned in init, so user choices reach Dart from the moment this object exists; a
        // second PurchaseApi on the same client would replace this listener.
        client.userChoiceListener = NativeBridgeHandler(7, callbacks)::handleUserChoice
    }

    fun acknowledgePurchase(token: String, result: ResultCallback) =
        client.acknowledgePurchase(token, NativeBridgeHandler(2, result)::replyVoid)

    fun createAlternativeBillingOnlyReportingDetails(result: ResultCallback) =
        client.createAlternativeBillingOnlyReportingDetails(NativeBridgeHandler(3, result)::replyDetails)

    /**
     * With billing unavailable, the test receives ResultWithToken(3 to "Billing unavailable", "")
     * here.
     */
    fun getBillingConfig(result: ResultCallback) = client.getBillingConfig(NativeBridgeHandler(4, result)::replyFailure)

    fun queryPurchaseHistory(type: String, result: ResultCallback) =
        client.queryPurchaseHistory(type, NativeBridgeHandler(5, result)::replyPurchaseHistory)

    fun queryPurchases(type: String, result: ResultCallback) =
        client.queryPurchases(type, NativeBridgeHandler(6, result)::replyProducts)
}
