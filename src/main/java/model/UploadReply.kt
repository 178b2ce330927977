/*
 * Reads the backend's JSON reply for its wait time; a reply without nextRequestWaitMillis, such as
 * {}, gives 0.
 */
package model

import org.json.JSONObject
import java.io.Reader

class UploadReply(val waitMillis: Long) {
    companion object {
        fun parse(reader: Reader) = UploadReply(JSONObject(reader.readText()).optLong("nextRequestWaitMillis", 0L))
    }
}
