/*
 * Connects the Pangle SDK to the mediation layer: it reports and performs SDK initialization and
 * builds interstitial, banner and rewarded adapters from raw parameter maps. Every entry point
 * first parses its map into PangleInitParams or PangleLoadParams and returns the parse error as
 * its result if that fails. On success, each path pushes the parsed consent into ConsentPangle
 * before calling the SDK or creating an adapter, so the shared consent state follows the latest
 * request. Initialization turns PAGSdk's callback into a suspend result through wrapCallback and
 * builds its config from the parsed init params and ConsentPangle.
 */
package com.drabenex.xmediator.mediation.pangle

import android.app.Activity
import android.app.Application
import android.content.Context
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.pangle.adapter.mediation.PangleBannerAdapter
import com.drabenex.xmediator.mediation.pangle.adapter.mediation.PangleInterstitialAdapter
import com.drabenex.xmediator.mediation.pangle.adapter.mediation.PangleRewardedAdapter
import com.drabenex.xmediator.mediation.pangle.entities.PangleInitParams
import com.drabenex.xmediator.mediation.pangle.entities.PangleLoadParams
import com.drabenex.xmediator.mediation.pangle.utils.ConsentPangle
import com.drabenex.xmediator.mediation.pangle.utils.pangle
import com.drabenex.xmediator.mediation.pangle.utils.setDoNotSellInternal
import com.drabenex.xmediator.mediation.pangle.utils.setHasUserConsentInternal
import java.lang.ref.WeakReference

internal class XMediatorPangleMediationNetwork : MediationNetwork {

    /**
     * Reports readiness straight from PAGSdk.isInitSuccess, without reading params or context; the
     * answer is always wrapped as a success and is never an error.
     */
    override suspend fun isInitialized(params: Map<String, Any?>, applicationContext: Context) =
        PAGSdk.isInitSuccess().success()

    /**
     * A parsing failure returns without calling the SDK; only valid params reach initializePangle.
     */
    override suspend fun initialize(
        params: Map<String, Any?>,
        applicationContext: Context,
        activity: WeakReference<Activity>?
    ): Either<AdapterLoadError, Unit> =
        when (val result = PangleInitParams.createFrom(params)) {
            is Either.Error -> result.error.error()
            is Either.Success -> initializePangle(applicationContext, result.value)
        }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>?
    ): Either<AdapterLoadError, PangleInterstitialAdapter> =
        when (val result = PangleLoadParams.createFrom(params)) {
            is Either.Error -> result.error.error()
            is Either.Success -> {
                val loadParams = result.value
                // Consent is updated before the adapter is constructed so that SDK state matches
                // this load's consent; the banner and rewarded paths repeat the same step.
                ConsentPangle.updateConsent(loadParams.consent)
                PangleInterstitialAdapter(loadParams).success()
            }
        }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize, params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>?
    ): Either<AdapterLoadError, PangleBannerAdapter> =
        when (val result = PangleLoadParams.createFrom(params)) {
            is Either.Error -> result.error.error()
            is Either.Success -> {
                val loadParams = result.value
                ConsentPangle.updateConsent(loadParams.consent)
                PangleBannerAdapter(loadParams, bannerSize).success()
            }
        }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>?
    ): Either<AdapterLoadError, PangleRewardedAdapter> =
        when (val result = PangleLoadParams.createFrom(params)) {
            is Either.Error -> result.error.error()
            is Either.Success -> {
                val loadParams = result.value
                ConsentPangle.updateConsent(loadParams.consent)
                PangleRewardedAdapter(loadParams).success()
            }
        }

    private suspend fun initializePangle(
        applicationContext: Context,
        pangleInitParams: PangleInitParams
    ): Either<AdapterLoadError, Unit> {
        // This must run before buildConfig, because buildConfig reads
        // ConsentPangle.hasUserConsentFromResolver, and updating first lets the config see this
        // request's consent.
        ConsentPangle.updateConsent(pangleInitParams.consent)
        // The suspend call completes when PAGSdk calls back: success resumes with Unit, and fail
        // resumes with AdapterLoadError.Initialization, so the SDK's code and message appear only
        // in the log.
        return wrapCallback { continuation ->
            PAGSdk.init(applicationContext, buildConfig(pangleInitParams), object : PAGSdk.PAGInitCallback {
                override fun success() {
                    XMediatorLogger.debug(Category.pangle) { "Initialization: success" }
                    continuation.resume(Unit.success())
                }

                override fun fail(code: Int, msg: String?) {
                    XMediatorLogger.error(Category.pangle) { "Initialization: error $code msg $msg" }
                    continuation.resume(AdapterLoadError.Initialization.error())
                }
            })
        }
    }

    /**
     * App id and debug logging come from the init params, and multi-process support is always on.
     * User consent is taken from ConsentPangle, while do-not-sell is taken directly from the init
     * params' consent.
     */
    private fun buildConfig(pangleInitParams: PangleInitParams): PAGConfig =
        PAGConfig.Builder().apply {
            appId(pangleInitParams.appId)
            debugLog(pangleInitParams.debug)
            supportMultiProcess(true)
            setHasUserConsentInternal(ConsentPangle.hasUserConsentFromResolver)
            setDoNotSellInternal(pangleInitParams.consent.doNotSell)
        }.build()
}
