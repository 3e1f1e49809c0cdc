// Stand-in for the Ogury SDK (not served here): its start, by asset key, and the privacy settings it keeps.
package com.ogury.sdk

import android.content.Context
import com.ogury.core.OguryError

object Ogury {
    internal var assetKey: String? = null
        private set
    val privacyData = mutableMapOf<String, Boolean>()
    var childPrivacy: Int? = null
        private set

    fun start(context: Context, assetKey: String, listener: OguryOnStartListener) {
        if (assetKey.isBlank()) return listener.onFailed(OguryError(OguryError.INVALID_ASSET_KEY, "Asset key is blank"))
        this.assetKey = assetKey
        listener.onStarted()
    }

    fun setPrivacyData(context: Context, key: String, value: Boolean) {
        privacyData[key] = value
    }

    fun applyChildPrivacy(treatment: Int) {
        childPrivacy = treatment
    }
}

interface OguryOnStartListener {
    fun onStarted()
    fun onFailed(error: OguryError)
}
