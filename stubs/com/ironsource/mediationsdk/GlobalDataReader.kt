// Stand-in for the ad SDK's reader of its global data (the SDK is not served): it reads what a
// caller put there with put.
package com.ironsource.mediationsdk

import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

class GlobalDataReader {

    /** The entries that are set, under the given keys; keys without data are left out. */
    fun getDataByKeys(keys: Array<String>): JSONObject {
        val result = JSONObject()
        keys.forEach { key -> data[key]?.let { result.put(key, it) } }
        return result
    }

    companion object {
        private val data = ConcurrentHashMap<String, Any>()

        @JvmStatic
        fun put(key: String, value: Any?) {
            if (value == null) data.remove(key) else data[key] = value
        }
    }
}
