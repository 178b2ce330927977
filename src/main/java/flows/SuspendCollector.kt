/*
 * Collects the wrapped stream by passing each value to a ValueCollector built over data.
 */
package flows

import collectors.ValueCollector
import scopes.Scope
import state.CollectTarget
import streams.Stream

class SuspendCollector<T>(private val flow: Stream<T>, private val data: CollectTarget) {
    suspend operator fun invoke(scope: Scope) {
        flow.collect(ValueCollector(2, data))
    }
}
