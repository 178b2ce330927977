package android.support.v4.media.session

import android.util.Log
import events.BillingStatus

object a_2 {
    /** The transport's log tag for [tag], within the 23 characters that Android before 8.0 allows. */
    fun l(tag: String) = "TR.$tag"

    fun h(tag: String, message: String, e: Throwable) {
        Log.e(l(tag), message, e)
    }

    fun d(tag: String, format: String, arg: Any?) {
        val logTag = l(tag)
        if (Log.isLoggable(logTag, Log.DEBUG)) Log.d(logTag, String.format(format, arg))
    }

    /** The billing outcome that Dart receives. */
    fun j(status: BillingStatus) = status.responseCode to status.debugMessage

    fun k(list: List<*>?): List<Any?> = list?.toList() ?: emptyList()
}
