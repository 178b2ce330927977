/*
 * Reads log_event_dropped rows of (source, reason, count) into per-source drop lists. It then
 * builds the MetricsReport from those lists, the stored last upload time and the current clock
 * time.
 */
package cursors

import android.database.Cursor
import persistence.EventStore
import support.MetricsBuilder

class CursorHandler(
    private val store: EventStore,
    private val map: HashMap<Any?, Any?>,
    private val builder: MetricsBuilder,
    private val kind: Int
) : (Cursor) -> Any? {
    override fun invoke(cursor: Cursor): Any? {
        while (cursor.moveToNext()) {
            // Rows for one source share a list: ("app",1,3) then ("app",0,2) give "app" ->
            // [(1,3),(0,2)].
            @Suppress("UNCHECKED_CAST")
            val drops = map.getOrPut(cursor.getString(0)) { ArrayList<Pair<Int, Long>>() } as ArrayList<Pair<Int, Long>>
            drops.add(cursor.getInt(1) to cursor.getLong(2))
        }
        builder.sourceMetrics = map.toList()
        // Reads the single row that EventStore.onCreate inserts.
        val lastUpload = EventStore.withCursor(
            store.database().rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state", null)
        ) { it.moveToFirst(); it.getLong(0) } as Long
        // The window runs from the stored last upload to now, for example 1000 to 4000.
        builder.window = lastUpload to store.clock.time()
        return builder.build()
    }
}
