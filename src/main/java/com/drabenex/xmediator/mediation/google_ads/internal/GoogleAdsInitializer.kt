/*
 * Starts the SDK and records in a shared flag whether it reported ready. initialize suspends by
 * wrapping start's callback into a coroutine result. start can also be called without waiting, as
 * GoogleAdsSetup does. Both paths set the same flag, so once the SDK has answered ready, later
 * initialize calls return success at once.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.content.Context
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.google_ads.InitResult
import com.google.android.gms.ads.MobileAds

/** Starts the SDK until it has once answered that it is ready; later calls answer at once. */
internal class GoogleAdsInitializer {
    suspend fun initialize(context: Context, initParams: GoogleAdsInitParams): InitResult =
        if (initialized) Unit.success()
        else wrapCallback { continuation -> start(context, initParams.setupParams.appId, continuation::resume) }

    fun start(context: Context, appId: String, onResult: (InitResult) -> Unit) {
        MobileAds.initialize(context, appId) { status ->
            initialized = status.isReady
            XMediatorLogger.info(GoogleAdsCategory) { "Initialization: ready ${status.isReady} - ${status.description}" }
            onResult(
                if (status.isReady) Unit.success()
                else AdapterLoadError.RequestFailed(errorMessage = status.description).error()
            )
        }
    }

    companion object {
        val instance = GoogleAdsInitializer()

        /** The SDK's answer, shared by every network instance. */
        @Volatile
        var initialized = false
            private set
    }
}
