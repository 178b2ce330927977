/*
 * Runs the kind-19 startup step inside the store's transaction and discards its result.
 */
package scheduling

import bridge.NativeBridgeHandler
import persistence.EventStore

class StartupScheduler(val store: EventStore, val scheduler: UploadRunner) {
    fun ensureContextsScheduled() {
        store.runCriticalSection(NativeBridgeHandler(19, this))
    }
}
