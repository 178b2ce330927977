/*
 * Posts one fixed batch to a LogCollector and checks the JSON the server receives and the API key
 * header. It also checks redirect handling, and how an error status and an unreachable server come
 * back as BackendResponse.
 */
package backend

import health.MetricsReport
import model.LogBatch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

@RunWith(RobolectricTestRunner::class)
class TransportBackendTest {
    private val collector = LogCollector()
    /**
     * Window 1 to 2 and one drop of reason 1, count 3, for source "app" give the body asserted
     * below.
     */
    private val batch = LogBatch("app", MetricsReport(1L to 2L, listOf("app" to listOf(1 to 3L)), null, ""))

    @After
    fun stop() = collector.server.stop(0)

    @Test
    fun successPostsTheBatchAndGivesTheWaitTime() {
        val reply = ByteArrayOutputStream()
        // The reply is gzipped and flagged with Content-Encoding, so send has to decompress it to
        // read the wait of 5000.
        GZIPOutputStream(reply).use { it.write("""{"nextRequestWaitMillis":5000}""".toByteArray()) }
        collector.answer("/log", 200, mapOf("Content-Encoding" to "gzip"), reply.toByteArray())
        // A 200 yields no redirect and the parsed wait.
        assertEquals(BackendResponse(200, null, 5000), TransportBackend(collector.url("/log"), "key").send(batch))
        val drops = """[{"logSource":"app","logEventDropped":[{"reason":1,"eventsDroppedCount":3}]}]"""
        val body = """{"logSource":"app","window":{"startMs":1,"endMs":2},"logSourceMetrics":$drops}"""
        assertEquals(body, collector.bodies.single().toString())
        assertEquals("key", collector.keys.single())
    }

    @Test
    fun redirectIsFollowedWithAPlainReply() {
        // The 302's Location sends the second request to /new.
        collector.answer("/old", 302, mapOf("Location" to collector.url("/new").toString()))
        collector.answer("/new", 200, body = "{}".toByteArray())
        // A body without nextRequestWaitMillis gives a wait of 0.
        assertEquals(BackendResponse(200, null, 0), TransportBackend(collector.url("/old"), null).send(batch))
        // Two entries show the batch was posted twice, once per URL, both times without a key.
        assertEquals(listOf(null, null), collector.keys)
    }

    @Test
    fun errorStatusComesBackAsItIs() {
        collector.answer("/log", 503)
        // A 503 comes back unchanged, with no redirect and no wait.
        assertEquals(BackendResponse(503, null, 0), TransportBackend(collector.url("/log"), null).send(batch))
    }

    @Test
    fun closedPortGives500() {
        val url = collector.url("/log")
        // Stopping the server leaves nothing listening on the port; send then reports 500 rather
        // than throwing.
        collector.server.stop(0)
        assertEquals(BackendResponse(500, null, 0), TransportBackend(url, null).send(batch))
    }
}
