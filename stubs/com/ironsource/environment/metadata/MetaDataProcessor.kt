// Stand-in for the ad SDK's metadata processor (the SDK is not served): keys are lower-cased and
// "true" / "false" strings become booleans; no metadata, or an empty one, gives null.
package com.ironsource.environment.metadata

import org.json.JSONObject

object MetaDataProcessor {
    fun process(metaData: JSONObject?): JSONObject? {
        if (metaData == null || metaData.length() == 0) return null
        val processed = JSONObject()
        metaData.keys().forEach { key ->
            val value = metaData.get(key)
            processed.put(
                key.lowercase(),
                when ((value as? String)?.lowercase()) {
                    "true" -> true
                    "false" -> false
                    else -> value
                }
            )
        }
        return processed
    }
}
