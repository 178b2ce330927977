/*
 * Stores every emitted value into a shared CollectTarget, so the target ends holding the last.
 */
package collectors

import state.CollectTarget

class ValueCollector(private val kind: Int, private val target: CollectTarget) {
    fun emit(value: Any?) {
        target.value = value
    }
}
