/*
 * Fills the SDK's global data store from one JSON object and prints the keys and data that a new
 * token collector reports.
 */
package com.ironsource

import com.ironsource.environment.token.TokenDataCollector
import com.ironsource.mediationsdk.GlobalDataReader
import org.json.JSONObject
import org.junit.Test

/**
 * Puts the SDK's global data given as -Ddata='{...}' (one JSON object) and prints the token data.
 */
class TokenCollectorExample {

    @Test
    fun run() {
        val data = JSONObject(System.getProperty("data", """{"applicationKey":"app-1","md":{"Do_Not_Sell":"true"}}"""))
        // Each top-level key is stored with its parsed value, so the default md entry goes in as a
        // JSONObject, not as a string.
        data.keys().forEach { key -> GlobalDataReader.put(key, data.get(key)) }
        println("token keys: ${TokenDataCollector().tokenKeys.joinToString()}")
        println("token data: ${TokenDataCollector().getTokenData()}")
    }
}
