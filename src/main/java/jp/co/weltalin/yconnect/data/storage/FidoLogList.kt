/*
 * Maps string keys to FIDO failure-time records and renders the map as JSON, or as an empty string
 * when it holds no entries.
 */
package jp.co.weltalin.yconnect.data.storage

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class FidoLogList : LinkedHashMap<String, FidoLogList.FidoLog>() {
    override fun toString(): String {
        return if (this.size == 0) {
            ""
        } else {
            Gson().toJson(this)
        }
    }

    data class FidoLog(@SerializedName("fido_last_failure_time") var lastFailureTime: Long)
}
