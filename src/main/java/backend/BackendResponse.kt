/*
 * One upload's outcome: the HTTP status, a redirect URL to follow or null, and the wait in
 * milliseconds.
 */
package backend

import java.net.URL

data class BackendResponse(val status: Int, val redirect: URL?, val waitMillis: Long)
