/*
 * Schedules one upload per delivery context on a single background thread, then performs it. An
 * upload cleans the store, loads drop metrics and posts them; on HTTP 200 it runs a kind-18
 * section in a transaction.
 */
package scheduling

import backend.BackendResponse
import backend.TransportBackend
import bridge.NativeBridgeHandler
import model.LogBatch
import persistence.EventStore
import transport.DeliveryContext
import java.net.HttpURLConnection
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class UploadRunner(val metricsStore: EventStore, private val backend: TransportBackend) {
    private val executor = Executors.newSingleThreadScheduledExecutor()
    private val waiting = HashSet<DeliveryContext>()

    fun schedule(context: DeliveryContext, attempt: Int, force: Boolean) {
        // A context already waiting is not queued again unless force is set; a forced call
        // schedules an extra run.
        synchronized(waiting) { if (!waiting.add(context) && !force) return }
        // The delay grows by 30 seconds per attempt: attempt 1 runs at once and attempt 3 after 60
        // seconds. Attempt 0 gives -30, which the executor treats as no delay.
        executor.schedule({
            // Removed before uploading, so a schedule call made during the upload is accepted.
            synchronized(waiting) { waiting.remove(context) }
            upload(context)
        }, (attempt - 1) * 30L, TimeUnit.SECONDS)
    }

    fun upload(context: DeliveryContext): BackendResponse {
        metricsStore.cleanUp()
        val response = backend.send(LogBatch(context.backendName, metricsStore.loadClientMetrics()))
        // Only 200 triggers kind 18; any other status, including the 500 an unreachable server
        // gives, returns untouched.
        if (response.status == HttpURLConnection.HTTP_OK) metricsStore.runCriticalSection(NativeBridgeHandler(18, this))
        return response
    }
}
