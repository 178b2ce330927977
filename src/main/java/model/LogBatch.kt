/*
 * What one upload sends: the backend's log source name and its drop metrics.
 */
package model

import health.MetricsReport

data class LogBatch(val logSource: String, val metrics: MetricsReport)
