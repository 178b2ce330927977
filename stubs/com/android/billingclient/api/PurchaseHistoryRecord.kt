// Stand-in for Google Play Billing's purchase history record: reads its values from the record's JSON.
package com.android.billingclient.api

import org.json.JSONObject

class PurchaseHistoryRecord(val originalJson: String, val signature: String) {
    private val json = JSONObject(originalJson)
    val quantity = json.optInt("quantity", 1)
    val purchaseTime = json.optLong("purchaseTime")
    val developerPayload: String = json.optString("developerPayload")
    val purchaseToken: String = json.optString("purchaseToken")
    /**
     * Unlike the real record, ignores a lone productId key.
     */
    val products = json.optJSONArray("productIds").let { ids -> List(ids?.length() ?: 0) { ids!!.getString(it) } }
}
