/*
 * SQLite store behind the transport, holding an events table, per-source drop counts and a one-row
 * last-upload timestamp. Work that must be atomic goes through inTransaction, and
 * runCriticalSection runs a GuardedSection inside it. cleanUp and loadClientMetrics hand
 * NativeBridgeHandlers of kinds 17 and 16 to it and cast what comes back. The clock stamps the
 * first upload time here and, through CursorHandler, the end of each metrics window.
 */
package persistence

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import bridge.NativeBridgeHandler
import health.DropReason
import health.MetricsReport
import sync.GuardedSection

class EventStore(context: Context, val clock: Clock, val config: Config) :
    SQLiteOpenHelper(context, "events.db", null, 1) {

    fun interface Clock {
        fun time(): Long
    }

    class Config(val cleanupAgeMs: Long)

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, transport_name TEXT, timestamp_ms INTEGER, payload BLOB)")
        db.execSQL(
            "CREATE TABLE log_event_dropped (log_source TEXT, reason INTEGER, events_dropped_count INTEGER, " +
                    "PRIMARY KEY (log_source, reason))"
        )
        db.execSQL("CREATE TABLE global_log_event_state (last_metrics_upload_ms INTEGER)")
        /**
         * Seeding the row with the creation time makes the first metrics window start when the
         * database was made.
         */
        db.execSQL("INSERT INTO global_log_event_state VALUES (?)", arrayOf(clock.time()))
    }

    /**
     * Empty, so the schema is only what onCreate builds.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * writableDatabase opens or creates the file on first use, and creating it runs onCreate.
     */
    fun database(): SQLiteDatabase = writableDatabase

    fun recordDropped(count: Int, reason: DropReason, logSource: String) {
        // Upsert on (log_source, reason): recording 3 and then 2 MESSAGE_TOO_OLD drops for "app"
        // leaves one row with count 5, reason 1.
        database().execSQL(
            "INSERT INTO log_event_dropped VALUES (?, ?, ?) ON CONFLICT (log_source, reason) " +
                    "DO UPDATE SET events_dropped_count = events_dropped_count + excluded.events_dropped_count",
            arrayOf<Any>(logSource, reason.ordinal, count)
        )
    }

    /**
     * Commits only when function returns normally. An exception skips setTransactionSuccessful, so
     * endTransaction rolls back and the exception propagates to the caller.
     */
    fun inTransaction(function: (SQLiteDatabase) -> Any?): Any? {
        val db = database()
        db.beginTransaction()
        try {
            val result = function(db)
            db.setTransactionSuccessful()
            return result
        } finally {
            db.endTransaction()
        }
    }

    fun runCriticalSection(section: GuardedSection): Any? = inTransaction { section.call() }

    /**
     * The section must return an Int; anything else throws ClassCastException here, after the
     * commit.
     */
    fun cleanUp(): Int = runCriticalSection(NativeBridgeHandler(17, this)) as Int

    fun loadClientMetrics(): MetricsReport = runCriticalSection(NativeBridgeHandler(16, this)) as MetricsReport

    companion object {
        /**
         * cursor.use closes the cursor even when function throws.
         */
        fun withCursor(cursor: Cursor, function: (Cursor) -> Any?): Any? = cursor.use(function)
    }
}
