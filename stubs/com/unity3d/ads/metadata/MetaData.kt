// Stand-in for the Unity Ads SDK (not served here): its metadata, values that are set and then
// committed together into what the SDK holds for the app.
package com.unity3d.ads.metadata

import android.content.Context

class MetaData(context: Context?) {
    private val entries = mutableMapOf<String, Any?>()

    fun set(key: String, value: Any?): Boolean {
        entries[key] = value
        return true
    }

    fun commit() {
        // Committed values only go into the shared map here, while the real SDK passes them on.
        committed.putAll(entries)
    }

    companion object {
        /** Every value committed so far, the latest per key. */
        val committed = mutableMapOf<String, Any?>()
    }
}
