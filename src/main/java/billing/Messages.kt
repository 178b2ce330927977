/*
 * Plain data passed between the billing client and Dart: user-choice messages, purchase history,
 * purchase lists, and results carrying one extra string. Each outcome is a (response code, debug
 * message) pair, as BridgeHelpers.billingOutcome makes it.
 */
package billing

/**
 * PurchaseCallbackApi's codec sends kind.ordinal, so INAPP goes out as 0 and SUBS as 1; reordering
 * the constants changes what Dart receives.
 */
enum class ProductKind { INAPP, SUBS }

data class ChoiceProduct(val id: String, val offerToken: String?, val kind: ProductKind)

data class UserChoiceMessage(val originalExternalTransactionId: String?, val externalTransactionToken: String, val products: List<ChoiceProduct>)

data class HistoryRecord(
    val quantity: Long, val purchaseTime: Long, val developerPayload: String?, val originalJson: String,
    val purchaseToken: String, val signature: String, val products: List<String>
)

data class HistoryResponse(val outcome: Pair<Int, String>, val records: List<HistoryRecord>)

data class PurchaseListResponse(val outcome: Pair<Int, String>, val purchases: List<Any?>)

data class ResultWithDetails(val outcome: Pair<Int, String>, val externalTransactionToken: String)

data class ResultWithToken(val outcome: Pair<Int, String>, val countryCode: String)
