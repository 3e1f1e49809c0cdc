// Stand-in for the Mintegral (MBridge) ads SDK (not served here): its initialization, by app id and app key,
// and its privacy settings (the consent a CMP stored as IAB TCF values, do-not-track, COPPA).
package com.mbridge.msdk.system

import android.content.Context
import com.mbridge.msdk.out.SDKInitStatusListener

class MBridgeSDKImpl internal constructor() {
    /** The app id of the last successful init; null before one. */
    internal var appId: String? = null
        private set
    private var consentStatus = -1
    var doNotTrackStatus: Boolean? = null
        private set
    var coppaStatus: Boolean? = null
        private set

    fun getMBConfigurationMap(appId: String, appKey: String): Map<String, String> =
        mapOf(APP_ID to appId, APP_KEY to appKey)

    fun init(configuration: Map<String, Any>, context: Context, listener: SDKInitStatusListener) {
        val appId = configuration[APP_ID] as? String
        if (appId.isNullOrBlank() || (configuration[APP_KEY] as? String).isNullOrBlank()) {
            listener.onInitFail("The app id and the app key must not be blank")
            return
        }
        this.appId = appId
        listener.onInitSuccess()
    }

    /**
     * Takes the consent that a CMP stored in the app's default preferences: 1 when purpose 1 (storage)
     * is granted, 0 when it is denied, -1 without it.
     */
    fun setConsentStatus(context: Context) {
        val preferences = context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
        val purposes = preferences.getString("IABTCF_PurposeConsents", null)
        consentStatus = when (purposes?.firstOrNull()) {
            '1' -> 1
            '0' -> 0
            else -> -1
        }
    }

    fun getConsentStatus(context: Context): Int = consentStatus

    fun setDoNotTrackStatus(status: Boolean) {
        doNotTrackStatus = status
    }

    fun setCoppaStatus(context: Context, status: Boolean) {
        coppaStatus = status
    }

    private companion object {
        const val APP_ID = "appId"
        const val APP_KEY = "appKey"
    }
}
