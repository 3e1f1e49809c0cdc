/*
 * Checks that TokenDataCollector reads the token keys from GlobalDataReader and processes the md
 * metadata, so that Is_Child_Directed: TRUE comes out as is_child_directed: true. Metadata with no
 * processed form stays as read.
 */
package com.ironsource.environment.token

import com.ironsource.mediationsdk.GlobalDataReader
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class TokenDataCollectorTest {

    @After
    fun tearDown() {
        // Clears every token key so that values put by one test do not reach the next.
        TokenKeys.getKeys().forEach { GlobalDataReader.put(it, null) }
    }

    @Test
    fun `token data holds the token keys with the metadata processed`() {
        GlobalDataReader.put("applicationKey", "app-123")
        GlobalDataReader.put("md", JSONObject().put("Is_Child_Directed", "TRUE"))

        val data = TokenDataCollector().getTokenData()

        assertEquals("app-123", data.getString("applicationKey"))
        assertEquals(true, data.getJSONObject("md").get("is_child_directed"))
    }

    @Test
    fun `metadata that gives no processed form stays as read`() {
        val text = JSONObject().put("md", "raw")
        assertEquals("raw", TokenDataCollector.processMetaData(text).get("md"))
    }
}
