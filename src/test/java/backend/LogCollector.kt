/*
 * A test HTTP server standing in for the log backend. answer registers a path with a fixed status,
 * headers and body. Each request's decompressed JSON and API key header are then recorded for
 * assertions.
 */
package backend

import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.LinkedBlockingQueue
import java.util.zip.GZIPInputStream

/** The log collector, played by an HTTP server on 127.0.0.1: it keeps each request's gzipped JSON and API key. */
class LogCollector {
    /**
     * Port 0 takes a free port, and url reads it back from the bound address.
     */
    val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { start() }
    /**
     * A thread-safe queue, since the handler runs on the server's thread rather than the test's.
     */
    val bodies = LinkedBlockingQueue<JSONObject>()
    val keys = ArrayList<String?>()

    fun url(path: String) = URL("http://127.0.0.1:${server.address.port}$path")

    fun answer(path: String, status: Int, headers: Map<String, String> = emptyMap(), body: ByteArray = ByteArray(0)) {
        server.createContext(path) { exchange ->
            keys.add(exchange.requestHeaders.getFirst("X-Goog-Api-Key"))
            // Every request body must be gzipped JSON; a plain body makes GZIPInputStream throw.
            bodies.add(JSONObject(GZIPInputStream(exchange.requestBody).reader().readText()))
            headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
            // -1 tells HttpServer there is no response body; otherwise the exact length is sent.
            exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
    }
}
