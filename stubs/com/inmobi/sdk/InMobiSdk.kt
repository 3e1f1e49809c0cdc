// Stand-in for the InMobi ads SDK (not served here): its initialization by account key, the consent (logged) and
// age restriction it is handed, its log level, and its bidding token, made from the key and package name.
package com.inmobi.sdk

import android.content.Context
import android.util.Base64
import android.util.Log
import org.json.JSONObject

object InMobiSdk {
    const val IM_GDPR_CONSENT_AVAILABLE = "gdpr_consent_available"
    const val IM_GDPR_CONSENT_GDPR_APPLIES = "gdpr"

    enum class LogLevel { NONE, DEBUG }

    private var logLevel = LogLevel.NONE
    private var accountId: String? = null
    private var packageName: String? = null

    var ageRestricted: Boolean? = null
        private set

    internal val isInitialized get() = accountId != null

    fun setLogLevel(logLevel: LogLevel) {
        this.logLevel = logLevel
    }

    /** A blank key fails, and leaves the SDK not initialized. */
    fun init(context: Context, accountId: String, consentObject: JSONObject?, listener: SdkInitializationListener) {
        updateGDPRConsent(consentObject)
        this.accountId = accountId.takeIf { it.isNotBlank() }
        packageName = context.packageName
        log("init $accountId: ${if (isInitialized) "done" else "account id is blank"}")
        listener.onInitializationComplete(if (isInitialized) null else Error("Account id is blank"))
    }

    fun getToken(): String? = accountId?.let {
        Base64.encodeToString("$it:$packageName".toByteArray(), Base64.NO_WRAP)
    }

    fun updateGDPRConsent(consentObject: JSONObject?) {
        // The consent is only logged here and affects no later load; the real SDK passes the
        // consent it is given into its ad requests.
        log("consent $consentObject")
    }

    fun setIsAgeRestricted(isAgeRestricted: Boolean) {
        ageRestricted = isAgeRestricted
    }

    internal fun log(message: String) {
        if (logLevel == LogLevel.DEBUG) Log.d("InMobi", message)
    }
}

interface SdkInitializationListener {
    fun onInitializationComplete(error: Error?)
}
