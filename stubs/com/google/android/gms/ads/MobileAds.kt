// Stand-in for the Google Mobile Ads SDK (Google Ad Manager; not served here): its start, by app id, the
// request configuration (child-directed and under-age tags), its errors, and the fill of a request, which
// comes on the main thread once the SDK is started.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

object MobileAds {
    private var appId: String? = null
    var requestConfiguration = RequestConfiguration()

    internal val isInitialized get() = appId != null

    /**
     * The real initialize takes no app id (it reads it from the manifest) and reports
     * asynchronously; here the listener answers at once.
     */
    fun initialize(context: Context, appId: String, listener: OnInitializationCompleteListener) {
        if (appId.isBlank()) return listener.onInitializationComplete(InitializationStatus(false, "App id is blank"))
        this.appId = appId
        listener.onInitializationComplete(InitializationStatus(true, "Started for app $appId"))
    }
}

class InitializationStatus(val isReady: Boolean, val description: String)

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}

class RequestConfiguration(
    val tagForChildDirectedTreatment: Int = TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED,
    val tagForUnderAgeOfConsent: Int = TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED
) {
    companion object {
        const val TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED = -1
        const val TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0
        const val TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1
        const val TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED = -1
        const val TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE = 0
        const val TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE = 1
    }
}

open class AdError(val code: Int, val message: String) {
    companion object {
        const val ERROR_CODE_NOT_INITIALIZED = 8
        const val ERROR_CODE_AD_REUSED = 1
    }
}

class LoadAdError(code: Int, message: String) : AdError(code, message)

class ResponseInfo(val responseId: String)

abstract class AdLoadCallback<AdT> {
    open fun onAdLoaded(ad: AdT) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

/** Fills a request for the ad unit, with a response id made from it, or fails it before the SDK is started. */
internal fun fill(adUnitId: String, onLoaded: (ResponseInfo) -> Unit, onFailed: (LoadAdError) -> Unit) = onMainThread {
    // The response id repeats for every fill of one unit here, unlike the real per-response ids.
    if (MobileAds.isInitialized) onLoaded(ResponseInfo("$adUnitId-${adUnitId.hashCode().toUInt().toString(16)}"))
    else onFailed(LoadAdError(AdError.ERROR_CODE_NOT_INITIALIZED, "The SDK is not initialized"))
}

internal fun onMainThread(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}
