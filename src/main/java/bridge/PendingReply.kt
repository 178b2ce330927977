/*
 * Waits on a TaskResult and answers Dart once it completes; the reply kind picks which listener
 * kind handles the completion.
 */
package bridge

import billing.ResultCallback
import tasks.TaskResult

/** A reply to Dart that waits for a task; kinds 0 to 2 answer nothing, 3 an [AppRecord], 4 a list, 5 a [ConfigRecord]. */
class PendingReply(val kind: Int, val sink: ResultCallback) {
    val values = ArrayList<Any?>()

    /** Replies Dart's error: [code, message, details]. */
    fun fail(e: Exception?) = sink.reply(listOf(e?.javaClass?.simpleName, e?.message, null))

    /**
     * Kinds below 3 listen through NativeBridgeHandler kind 0, the rest through kind 1; the tests
     * show success replying a one-item list such as [null] or [app].
     */
    fun listen(task: TaskResult) = task.addOnCompleteListener(NativeBridgeHandler(if (kind < 3) 0 else 1, this))
}
