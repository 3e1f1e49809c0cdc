/*
 * Gathers global values for a fixed key set into a JSON object, then rewrites its "md" entry
 * through MetaDataProcessor before handing the object back.
 */
package com.ironsource.environment.token

import com.ironsource.environment.metadata.MetaDataProcessor
import com.ironsource.mediationsdk.GlobalDataReader
import org.json.JSONException
import org.json.JSONObject

class TokenDataCollector {
    @JvmField
    val tokenKeys: Array<String> = TokenKeys.getKeys()
    private val dataReader: GlobalDataReader = GlobalDataReader()

    @Throws(JSONException::class)
    fun getTokenData(): JSONObject {
        val data = dataReader.getDataByKeys(tokenKeys)
        // The same object that was read is edited in place and returned.
        return processMetaData(data)
    }

    companion object {
        // Replaces the "md" entry with its processed form when processing yields a result
        @JvmStatic
        @Throws(JSONException::class)
        fun processMetaData(jsonObject: JSONObject): JSONObject {
            // optJSONObject passes null here when "md" is absent or not a JSON object.
            val processedData = MetaDataProcessor.process(jsonObject.optJSONObject("md"))
            // A null result leaves the existing "md" value untouched.
            processedData?.let { jsonObject.put("md", it) }

            return jsonObject
        }
    }
}
