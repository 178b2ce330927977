/*
 * Runs SuspendCollector over a three-value stream inside a bare coroutine and checks that the
 * target keeps the last value.
 */
package flows

import collectors.ValueCollector
import org.junit.Assert.assertEquals
import org.junit.Test
import scopes.Scope
import state.CollectTarget
import streams.Stream
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

class SuspendCollectorTest {
    @Test
    fun targetEndsHoldingTheLastValue() {
        val stream = object : Stream<String> {
            // Emits a, b and c in order, each overwriting the target.
            override suspend fun collect(collector: ValueCollector) = listOf("a", "b", "c").forEach { collector.emit(it) }
        }
        val target = CollectTarget()
        // getOrThrow rethrows any failure; the assertion relies on the run finishing before
        // startCoroutine returns.
        suspend { SuspendCollector(stream, target)(object : Scope {}) }
            .startCoroutine(Continuation(EmptyCoroutineContext) { it.getOrThrow() })
        assertEquals("c", target.value)
    }
}
