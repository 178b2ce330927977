/*
 * A database function that lists each distinct transport_name in events as a DeliveryContext.
 */
package support

import android.database.sqlite.SQLiteDatabase
import persistence.EventStore
import transport.DeliveryContext

/** Kind 28 gives a [DeliveryContext] for each transport with events. */
class TaggedFunction(private val kind: Int) : (SQLiteDatabase) -> Any? {
    /**
     * DISTINCT folds two events of one transport into a single context; an empty table yields an
     * empty list.
     */
    override fun invoke(db: SQLiteDatabase): Any? =
        EventStore.withCursor(db.rawQuery("SELECT DISTINCT transport_name FROM events", null)) { cursor ->
            ArrayList<DeliveryContext>().apply { while (cursor.moveToNext()) add(DeliveryContext(cursor.getString(0))) }
        }
}
