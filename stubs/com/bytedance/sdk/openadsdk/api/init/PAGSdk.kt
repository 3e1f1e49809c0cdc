// Stand-in for the Pangle ads SDK (not served here): its initialization, by the app id of its config,
// which it keeps with the consent that the config carries.
package com.bytedance.sdk.openadsdk.api.init

import android.content.Context
import android.util.Log

object PAGSdk {
    /** The config of the last successful init; null before one. */
    var config: PAGConfig? = null
        private set
    internal var context: Context? = null
        private set

    fun isInitSuccess(): Boolean = config != null

    /**
     * Calls back before returning and checks only for a blank app id; the real SDK initializes
     * asynchronously and calls the callback later.
     */
    fun init(context: Context, config: PAGConfig, callback: PAGInitCallback) {
        if (config.appId.isBlank()) return callback.fail(INVALID_APP_ID, "App id is blank")
        this.context = context.applicationContext
        this.config = config
        log("init ${config.appId}")
        callback.success()
    }

    internal fun log(message: String) {
        if (config?.debugLog == true) Log.d("PAGSdk", message)
    }

    private const val INVALID_APP_ID = 4001

    interface PAGInitCallback {
        fun success()
        fun fail(code: Int, msg: String?)
    }
}

/** What the SDK starts with; a consent that is never set stays unknown (null). */
data class PAGConfig(
    val appId: String = "",
    val debugLog: Boolean = false,
    val supportMultiProcess: Boolean = false,
    val gdprConsent: Boolean? = null,
    val doNotSell: Boolean? = null
) {
    class Builder {
        private var config = PAGConfig()

        fun appId(appId: String) = apply { config = config.copy(appId = appId) }
        fun debugLog(debugLog: Boolean) = apply { config = config.copy(debugLog = debugLog) }
        fun supportMultiProcess(support: Boolean) = apply { config = config.copy(supportMultiProcess = support) }
        fun setGDPRConsent(consent: Boolean) = apply { config = config.copy(gdprConsent = consent) }
        fun setDoNotSell(doNotSell: Boolean) = apply { config = config.copy(doNotSell = doNotSell) }
        fun build() = config
    }
}
