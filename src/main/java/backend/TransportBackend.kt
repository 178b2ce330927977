/*
 * Serialises a LogBatch's drop metrics to JSON and posts them to the log backend. The encoder
 * flattens the batch's MetricsReport into logSource, window and logSourceMetrics. send wraps URL,
 * batch and API key in a kind-1 ChannelRequest, uploads it through NativeBridgeHandler, and
 * repeats against each redirect the response names.
 */
package backend

import bridge.NativeBridgeHandler
import com.google.firebase.encoders.DataEncoder
import messaging.ChannelRequest
import model.LogBatch
import org.json.JSONArray
import org.json.JSONObject
import java.io.Writer
import java.net.URL

/**
 * apiKey may be null; the tests then record no X-Goog-Api-Key header on any request.
 */
class TransportBackend(val url: URL, val apiKey: String?, val readTimeoutMs: Int = 40000) {
    /** Writes a [LogBatch] as one JSON object. */
    val encoder = object : DataEncoder {
        override fun encode(obj: Any, writer: Writer) {
            writer.write(encode(obj))
            writer.flush()
        }

        override fun encode(obj: Any): String {
            val batch = obj as LogBatch
            val sources = JSONArray()
            // Each entry pairs a log source with its (reason, count) list, as CursorHandler builds
            // it: ("app", [(1, 3)]) becomes
            // {"logSource":"app","logEventDropped":[{"reason":1,"eventsDroppedCount":3}]}.
            for ((source, drops) in batch.metrics.sourceMetrics.map { it as Pair<*, *> }) {
                val counts = JSONArray()
                for ((reason, count) in drops as List<Pair<*, *>>) {
                    counts.put(JSONObject().put("reason", reason).put("eventsDroppedCount", count))
                }
                sources.put(JSONObject().put("logSource", source).put("logEventDropped", counts))
            }
            // A null window makes JSONObject.put drop that key, so the object then holds only
            // logSource and logSourceMetrics.
            return JSONObject()
                .put("logSource", batch.logSource)
                .put("window", batch.metrics.window?.let { JSONObject().put("startMs", it.first).put("endMs", it.second) })
                .put("logSourceMetrics", sources)
                .toString()
        }
    }

    /** Posts [batch], following a redirect's URL; five requests at most. */
    fun send(batch: LogBatch): BackendResponse {
        var response = NativeBridgeHandler(12, this).upload(ChannelRequest(url, batch, apiKey, 1))
        repeat(4) {
            // The loop returns the first response without a redirect; after four followed
            // redirects, the fifth response comes back as it is, even if it names yet another URL.
            val redirect = response.redirect ?: return response
            response = NativeBridgeHandler(12, this).upload(ChannelRequest(redirect, batch, apiKey, 1))
        }
        return response
    }
}
