/*
 * A source that pushes its values into a ValueCollector from a suspending collect.
 */
package streams

import collectors.ValueCollector

interface Stream<T> {
    suspend fun collect(collector: ValueCollector)
}
