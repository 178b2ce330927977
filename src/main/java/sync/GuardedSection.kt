/*
 * Work that EventStore.runCriticalSection runs inside a transaction; its return value is passed
 * back.
 */
package sync

interface GuardedSection {
    fun call(): Any?
}
