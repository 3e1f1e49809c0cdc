// Stand-in for the Vungle ads SDK (not served here): its initialization, by app id, and its bidding token,
// made from that app id and the app's package name.
package com.vungle.ads

import android.content.Context
import android.util.Base64

object VungleAds {
    private var appId: String? = null

    fun isInitialized(): Boolean = appId != null

    fun init(context: Context, appId: String, callback: InitializationListener) {
        if (appId.isBlank()) {
            callback.onError(VungleError(VungleError.INVALID_APP_ID, "App id is blank"))
            return
        }
        this.appId = appId
        callback.onSuccess()
    }

    fun getBiddingToken(context: Context, callback: BidTokenCallback) {
        val appId = appId ?: return callback.onBidTokenError("SDK is not initialized")
        // The token here is only the Base64 of app id, package name and the current time, so it
        // changes each call; the real SDK returns its own token.
        val token = "$appId:${context.packageName}:${System.currentTimeMillis()}"
        callback.onBidTokenCollected(Base64.encodeToString(token.toByteArray(), Base64.NO_WRAP))
    }
}

interface InitializationListener {
    fun onSuccess()
    fun onError(vungleError: VungleError)
}

interface BidTokenCallback {
    fun onBidTokenCollected(bidToken: String)
    fun onBidTokenError(errorMessage: String)
}

class VungleError(val code: Int, val errorMessage: String) : Exception(errorMessage) {
    companion object {
        const val INVALID_APP_ID = 2
        const val SDK_NOT_INITIALIZED = 6
        const val AD_NOT_LOADED = 210
    }
}

object VunglePrivacySettings {
    var gdprStatus: Boolean? = null
        private set
    var ccpaStatus: Boolean? = null
        private set
    var coppaStatus: Boolean? = null
        private set

    fun setGDPRStatus(optIn: Boolean, consentMessageVersion: String) {
        gdprStatus = optIn
    }

    fun setCCPAStatus(optIn: Boolean) {
        ccpaStatus = optIn
    }

    fun setCOPPAStatus(isUserCoppa: Boolean) {
        coppaStatus = isUserCoppa
    }
}
