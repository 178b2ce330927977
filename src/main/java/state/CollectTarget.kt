/*
 * A mutable holder that a ValueCollector overwrites with each emitted value.
 */
package state

class CollectTarget {
    var value: Any? = null
}
