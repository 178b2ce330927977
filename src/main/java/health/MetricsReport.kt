package health

/** [sourceMetrics] pairs each log source with its (reason, count) drops. */
data class MetricsReport(val window: Pair<Long, Long>?, val sourceMetrics: List<*>, val globalMetrics: Any?, val namespace: String)
