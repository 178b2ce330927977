/*
 * Drives PurchaseApi against the test BillingClient and a fake messenger standing in for Dart. It
 * checks each billing answer and the user-choice messages sent to Dart. The messenger records
 * channel and message and replies with whatever dartReply holds, so a test can switch Dart's
 * answer between calls.
 */
package billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PurchaseHistoryRecord
import events.ChoiceItem
import messaging.UserChoice
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PurchaseApiTest {
    private val client = BillingClient()
    private val sent = ArrayList<Pair<String, Any?>>()
    /**
     * An empty list is Dart's success reply; a longer list or null makes the reply fail.
     */
    private var dartReply: Any? = emptyList<Any>()
    private val api = PurchaseApi(client, PurchaseCallbackApi { channel, message, reply ->
        sent.add(channel to message)
        reply.onHandled(dartReply)
    })

    private fun answer(call: (ResultCallback) -> Unit): Any? {
        var value: Any? = null
        // Only an answer given before the call returns is captured.
        call { value = it }
        return value
    }

    @Test
    fun billingOutcomesReachDart() {
        // acknowledgePurchase answers the bare outcome pair, here code 8 with its debug text.
        assertEquals(8 to "Item not owned", answer { api.acknowledgePurchase("token", it) })
        // Unavailable billing gives code 3 and an empty extra string in both result types.
        assertEquals(ResultWithDetails(3 to "Billing unavailable", ""), answer { api.createAlternativeBillingOnlyReportingDetails(it) })
        assertEquals(ResultWithToken(3 to "Billing unavailable", ""), answer { api.getBillingConfig(it) })
    }

    @Test
    fun purchaseHistoryIsConverted() {
        // A record whose JSON carries only purchaseTime, purchaseToken and productIds.
        client.history.add(PurchaseHistoryRecord("""{"purchaseTime":7,"purchaseToken":"t","productIds":["gold"]}""", "sig"))
        val response = answer { api.queryPurchaseHistory("inapp", it) } as HistoryResponse
        assertEquals(0 to "", response.outcome)
        // Quantity comes out as 1 and the absent developerPayload as an empty string.
        assertEquals(HistoryRecord(1, 7, "", client.history[0].originalJson, "t", "sig", listOf("gold")), response.records.single())
    }

    @Test
    fun purchasesAreListed() {
        // No purchases give outcome 0 with an empty list.
        assertEquals(PurchaseListResponse(0 to "", emptyList()), answer { api.queryPurchases("subs", it) })
    }

    @Test
    fun userChoiceReachesDartAndFailuresAreLogged() {
        val json = JSONObject().put("originalExternalTransactionId", "").put("externalTransactionToken", "ext")
        val products = arrayListOf(ChoiceItem("gold", "inapp", null), ChoiceItem("club", "subs", "offer"))
        client.userChoiceListener!!(UserChoice(json, products))
        val channel = "dev.flutter.pigeon.in_app_purchase_android.InAppPurchaseCallbackApi.userSelectedalternativeBilling"
        // The empty originalExternalTransactionId arrives as null, and types inapp and subs become
        // 0 and 1.
        val message = listOf(listOf(null, "ext", listOf(listOf("gold", null, 0), listOf("club", "offer", 1))))
        assertEquals(channel to message, sent.single())
        // A three-item list is Dart's error, logged as "busy: Dart is busy".
        dartReply = listOf("busy", "Dart is busy", null)
        client.userChoiceListener!!(UserChoice(json, products))
        // null is no list at all, so it is logged as the connection failure naming the channel.
        dartReply = null
        client.userChoiceListener!!(UserChoice(json, products))
        // Both failures are logged under the PurchaseCallbackApi tag, in order; only their
        // exception messages are compared.
        val failures = ShadowLog.getLogsForTag("PurchaseCallbackApi").map { it.throwable.message }
        assertEquals(listOf("busy: Dart is busy", "Unable to establish connection on channel: '$channel'."), failures)
    }
}
