// Stand-in for the Fyber (Inneractive) ads SDK (not served here): its initialization, by app id, and the
// privacy values that it keeps (GDPR consent string, US privacy string, COPPA).
package com.fyber.inneractive.sdk.external

import android.content.Context

object InneractiveAdManager {
    var appId: String? = null
        private set
    var gdprConsentString: String? = null
        private set
    var usPrivacyString: String? = null
        private set
    var appliesToCoppa = false
        private set

    /**
     * Answers synchronously here, unlike the real asynchronous init.
     */
    fun initialize(context: Context, appId: String, listener: OnFyberMarketplaceInitializedListener) {
        if (appId.isBlank()) {
            return listener.onFyberMarketplaceInitialized(OnFyberMarketplaceInitializedListener.FyberInitStatus.INVALID_APP_ID)
        }
        this.appId = appId
        listener.onFyberMarketplaceInitialized(OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY)
    }

    fun setGdprConsentString(consentString: String) {
        gdprConsentString = consentString
    }

    fun clearGdprConsentData() {
        gdprConsentString = null
    }

    fun setUSPrivacyString(privacyString: String) {
        usPrivacyString = privacyString
    }

    fun clearUSPrivacyString() {
        usPrivacyString = null
    }

    fun currentAudienceAppliesToCoppa() {
        appliesToCoppa = true
    }
}

fun interface OnFyberMarketplaceInitializedListener {
    fun onFyberMarketplaceInitialized(status: FyberInitStatus)

    /**
     * Only two statuses here; the real enum also has FAILED and FAILED_NO_KITS_DETECTED.
     */
    enum class FyberInitStatus { SUCCESSFULLY, INVALID_APP_ID }
}
