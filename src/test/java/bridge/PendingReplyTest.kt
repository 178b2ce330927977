/*
 * Checks what PendingReply sends Dart once its task completes: a reply by kind on success, the
 * error triple on failure.
 */
package bridge

import org.junit.Assert.assertEquals
import org.junit.Test
import tasks.TaskResult

class PendingReplyTest {
    private fun reply(kind: Int, value: Any?, error: Exception? = null): Any? {
        var received: Any? = null
        val task = TaskResult()
        // Listening before completing exercises TaskResult's stored-listener path.
        PendingReply(kind) { received = it }.listen(task)
        if (error == null) task.setResult(value) else task.setException(error)
        return received
    }

    @Test
    fun successfulTaskRepliesItsResultByKind() {
        val app = AppRecord()
        val config = ConfigRecord()
        // Kind 1 drops the task's value and replies [null].
        assertEquals(listOf(null), reply(1, "ignored"))
        assertEquals(listOf(app), reply(3, app))
        // Kind 4 wraps the list once more, giving [[app]].
        assertEquals(listOf(listOf(app)), reply(4, listOf(app)))
        assertEquals(listOf(config), reply(5, config))
    }

    @Test
    fun failedTaskRepliesTheError() {
        // The triple is the simple class name, the message and null details, for kinds 0 and 3
        // alike.
        assertEquals(listOf("IllegalStateException", "offline", null), reply(0, null, IllegalStateException("offline")))
        assertEquals(listOf("IOException", "gone", null), reply(3, null, java.io.IOException("gone")))
    }
}
