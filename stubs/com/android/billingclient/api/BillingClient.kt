// Stand-in for Google Play Billing's client, which can't run here: it answers as for a user who bought nothing.
package com.android.billingclient.api

import events.BillingStatus
import messaging.UserChoice

class BillingClient {
    /** The purchase history; empty unless a test adds to it. */
    val history = ArrayList<PurchaseHistoryRecord>()
    var userChoiceListener: ((UserChoice) -> Unit)? = null

    /**
     * Ignores the token and always answers not owned, unlike the real client, which asks Google
     * Play.
     */
    fun acknowledgePurchase(token: String, listener: (BillingStatus) -> Unit) =
        listener(BillingStatus(8, "Item not owned"))

    fun createAlternativeBillingOnlyReportingDetails(listener: (BillingStatus) -> Unit) =
        listener(BillingStatus(3, "Billing unavailable"))

    fun getBillingConfig(listener: (BillingStatus) -> Unit) = listener(BillingStatus(3, "Billing unavailable"))

    fun queryPurchaseHistory(type: String, listener: (BillingStatus, ArrayList<*>?) -> Unit) =
        listener(BillingStatus(0, ""), history)

    fun queryPurchases(type: String, listener: (BillingStatus, List<*>?) -> Unit) =
        listener(BillingStatus(0, ""), emptyList<Any>())
}
