/*
 * Small helpers: transport log tags with a TR. prefix, error and debug logging, and conversions of
 * billing data for Dart.
 */
package support

import android.util.Log
import events.BillingStatus

object BridgeHelpers {
    /** The transport's log tag for [tag], within the 23 characters that Android before 8.0 allows. */
    fun logTag(tag: String) = "TR.$tag"

    fun logError(tag: String, message: String, e: Throwable) {
        Log.e(logTag(tag), message, e)
    }

    fun logDebug(tag: String, format: String, arg: Any?) {
        val name = logTag(tag)
        // The message is formatted only when debug logging is enabled for the tag.
        if (Log.isLoggable(name, Log.DEBUG)) Log.d(name, String.format(format, arg))
    }

    /** The billing outcome that Dart receives. */
    fun billingOutcome(status: BillingStatus) = status.responseCode to status.debugMessage

    /**
     * A null list gives an empty list; any other list gives a copy.
     */
    fun purchaseList(list: List<*>?): List<Any?> = list?.toList() ?: emptyList()
}
