/*
 * Tests EventStore's expiry and drop counting on a Robolectric application database. The clock is
 * the mutable now, and a LogCollector HTTP server answers uploads. Events are inserted by raw SQL.
 * cleanUp and recordDropped add to per-source drop counts. loadClientMetrics reports those counts
 * with a time window, which a successful upload resets and a failed one leaves intact.
 */
package persistence

import backend.LogCollector
import backend.TransportBackend
import health.DropReason
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import scheduling.StartupScheduler
import scheduling.UploadRunner
import transport.DeliveryContext
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class EventStoreTest {
    private var now = 1000L
    /**
     * Config(500) behaves here as a 500 ms age limit: with now at 1200, events stamped before 700
     * are removed and the one at 900 stays.
     */
    private val store = EventStore(RuntimeEnvironment.getApplication(), { now }, EventStore.Config(500))
    private val collector = LogCollector()
    private val runner = UploadRunner(store, TransportBackend(collector.url("/log"), null))

    @After
    fun stop() = collector.server.stop(0)

    private fun event(transport: String, timestampMs: Long) = store.database()
        .execSQL("INSERT INTO events (transport_name, timestamp_ms) VALUES (?, ?)", arrayOf<Any>(transport, timestampMs))

    /**
     * sourceMetrics holds pairs of a source and its list of (reason code, count) pairs, and toMap
     * lets whole results be compared in one assertion.
     */
    private fun drops() = (store.loadClientMetrics().sourceMetrics as List<Pair<*, *>>).toMap()

    @Test
    fun cleanUpDeletesOldEventsAndCountsThemAsDropped() {
        event("a", 100)
        event("a", 200)
        event("b", 300)
        event("a", 900)
        now = 1200
        assertEquals(3, store.cleanUp())
        event("a", 100)
        assertEquals(1, store.cleanUp())
        // Source a lost two events in the first pass and one in the second, giving 3, all under
        // reason 1.
        assertEquals(mapOf("a" to listOf(1 to 3L), "b" to listOf(1 to 1L)), drops())
    }

    @Test
    fun clientMetricsGroupDropsBySourceAndReason() {
        store.recordDropped(2, DropReason.REASON_UNKNOWN, "a")
        store.recordDropped(3, DropReason.MESSAGE_TOO_OLD, "a")
        store.recordDropped(1, DropReason.MESSAGE_TOO_OLD, "b")
        now = 4000
        assertEquals(mapOf("a" to listOf(0 to 2L, 1 to 3L), "b" to listOf(1 to 1L)), drops())
        // The window runs from the clock reading at creation, 1000, to the current reading.
        assertEquals(1000L to 4000L, store.loadClientMetrics().window)
    }

    @Test
    fun scheduledUploadSendsTheMetricsAndResetsThem() {
        collector.answer("/log", 200, body = "{}".toByteArray())
        event("a", 900)
        store.recordDropped(2, DropReason.MESSAGE_TOO_OLD, "a")
        now = 1100
        StartupScheduler(store, runner).ensureContextsScheduled()
        assertEquals("a", collector.bodies.poll(10, TimeUnit.SECONDS)!!.getString("logSource"))
        // The reset happens asynchronously after the upload, so this polls up to 100 times, 50 ms
        // apart.
        for (attempt in 1..100) if (drops().isNotEmpty()) Thread.sleep(50)
        assertEquals(emptyMap<Any, Any>(), drops())
        assertEquals(1100L to 1100L, store.loadClientMetrics().window)
    }

    @Test
    fun failedUploadKeepsTheCounts() {
        collector.answer("/log", 500)
        store.recordDropped(2, DropReason.MESSAGE_TOO_OLD, "a")
        assertEquals(500, runner.upload(DeliveryContext("a")).status)
        assertEquals(mapOf("a" to listOf(1 to 2L)), drops())
    }
}
