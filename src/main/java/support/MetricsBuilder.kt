/*
 * Mutable fields that CursorHandler fills in, turned by build into a MetricsReport; any field left
 * unset keeps its default.
 */
package support

import health.MetricsReport

class MetricsBuilder {
    var window: Pair<Long, Long>? = null
    var sourceMetrics: List<*> = emptyList<Any>()
    var globalMetrics: Any? = null
    var namespace = ""

    fun build() = MetricsReport(window, sourceMetrics, globalMetrics, namespace)
}
