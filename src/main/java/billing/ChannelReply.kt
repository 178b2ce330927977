/*
 * Turns Dart's reply on a purchase callback channel into a Result<Unit> and passes it through
 * ReplyAdapter to ReplyHandlers, which logs failures under the PurchaseCallbackApi tag.
 */
package billing

import android.util.Log
import messaging.ReplyListener

/** Turns Dart's reply on [channelName] into a result: a list of more than one item is Dart's error. */
class ChannelReply(private val reply: ReplyAdapter, private val channelName: String, private val kind: Int) :
    ReplyListener {
    override fun onHandled(obj: Any?) = reply(
        when {
            // A reply that is not a list, null included, becomes the connection failure naming the
            // channel.
            obj !is List<*> -> Result.failure(IllegalStateException("Unable to establish connection on channel: '$channelName'."))
            // For ["busy", "Dart is busy", null] the message is "busy: Dart is busy"; an empty or
            // one-item list counts as success.
            obj.size > 1 -> Result.failure(IllegalStateException("${obj[0]}: ${obj[1]}"))
            else -> Result.success(Unit)
        }
    )
}

class ReplyAdapter(private val kind: Int, private val handlers: ReplyHandlers) : (Result<Unit>) -> Unit {
    override fun invoke(result: Result<Unit>) = handlers(result)
}

class ReplyHandlers(private val kind: Int) : (Result<Unit>) -> Unit {
    override fun invoke(result: Result<Unit>) {
        // Success leaves no trace; only a failure is logged, with its exception.
        result.onFailure { Log.e("PurchaseCallbackApi", "Dart did not take the message", it) }
    }
}
