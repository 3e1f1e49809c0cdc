/*
 * Connects the mediator's network contract to the HyprMX SDK. Each entry point first parses the
 * raw parameter map into typed init or load params, and a parse error is returned unchanged.
 * Initialization pushes consent and age flags to the SDK, then suspends until the SDK's init
 * callback fires. On success it records the params in the shared SingleInit, which isInitialized
 * later compares against. Every adapter creation reapplies consent from its own load params before
 * building a fullscreen or banner adapter.
 */
package com.drabenex.xmediator.mediation.hyprmx

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAdapter
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.hyprmx.utils.logInfo
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.core.HyprMX
import java.lang.ref.WeakReference

class XMediatorHyprMXMediationNetwork : MediationNetwork {

    /**
     * This is the state shared by initialize and isInitialized: initialize writes to it only after
     * the SDK reports success, and isInitialized reads it.
     */
    private val initOrchestrator = SingleInit()

    override suspend fun isInitialized(
        params: Map<String, Any?>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> =
        when (val either = HyprMXInitParams.createFrom(params)) {
            is Either.Error -> error(either.error)
            is Either.Success -> initOrchestrator.isInitializedFor(either.value)
        }

    override suspend fun initialize(
        params: Map<String, Any?>,
        applicationContext: Context,
        activity: WeakReference<Activity>?
    ): Either<AdapterLoadError, Unit> =
        when (val either = HyprMXInitParams.createFrom(params)) {
            is Either.Error -> error(either.error)
            is Either.Success -> initializeHyprMX(applicationContext, either.value)
        }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>?
    ): Either<AdapterLoadError, FullscreenAdapter> =
        when (val either = HyprMXLoadParams.createFrom(params)) {
            is Either.Error -> error(either.error)
            is Either.Success -> {
                val mxParams = either.value
                // Consent is set on the process-wide HyprMX SDK at each adapter creation, so the
                // latest load params override whatever was set at init.
                updateConsent(mxParams)
                // Interstitial and rewarded both build the same adapter type; the second argument
                // depends only on whether the avoid-in-use key is present.
                success(HyprMXFullscreenAdapter(mxParams, params.isAvoidInUse()))
            }
        }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>?
    ): Either<AdapterLoadError, FullscreenAdapter> =
        when (val either = HyprMXLoadParams.createFrom(params)) {
            is Either.Error -> error(either.error)
            is Either.Success -> {
                val mxParams = either.value
                updateConsent(mxParams)
                success(HyprMXFullscreenAdapter(mxParams, params.isAvoidInUse()))
            }
        }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>?
    ): Either<AdapterLoadError, BannerAdapter> =
        when (val either = HyprMXLoadParams.createFrom(params)) {
            is Either.Error -> error(either.error)
            is Either.Success -> {
                val loadParams: HyprMXLoadParams = either.value
                updateConsent(loadParams)
                success(HyprMXBannerAdapter(loadParams, activityWeakReference, bannerSize))
            }
        }

    /**
     * wrapCallback turns the callback-based SDK init into a suspending call; `it` is resumed from
     * whichever branch the init callback takes.
     */
    private suspend fun initializeHyprMX(
        applicationContext: Context,
        initParams: HyprMXInitParams
    ) = wrapCallback<Either<AdapterLoadError, Unit>> {
        with(initParams) {
            // Consent and age restriction are applied before HyprMX.initialize is called. A null
            // child-directed flag leaves the SDK's age setting untouched.
            HyprMX.setConsentStatus(consentStatus(consent))
            consent.isChildDirected?.let { isChildDirected -> HyprMX.setAgeRestrictedUser(isChildDirected) }
            HyprMX.initialize(applicationContext, distributorId) { (initSucceeded, initError) ->
                logInfo("Init") { "callback onInitialized result -> $initSucceeded|$initError" }
                if (initSucceeded) {
                    // Recording only on success means a failed init keeps the earlier params, or
                    // none, for isInitializedFor to compare against.
                    initOrchestrator.wasInitializedWith(initParams)
                    it.resume(success(Unit))
                } else it.resume(error(AdapterLoadError.Initialization))
            }
        }
    }

    /**
     * Example: hasUserConsent true gives CONSENT_GIVEN, false gives CONSENT_DECLINED, and missing
     * (null) gives CONSENT_STATUS_UNKNOWN.
     */
    private fun consentStatus(consent: Consent) =
        when (consent.hasUserConsent) {
            true -> ConsentStatus.CONSENT_GIVEN
            false -> ConsentStatus.CONSENT_DECLINED
            null -> ConsentStatus.CONSENT_STATUS_UNKNOWN
        }

    /**
     * Only the key's presence matters, so a value of false or null still yields true.
     */
    private fun Map<String, Any?>.isAvoidInUse(): Boolean =
        contains("adapter_hyprmx_avoid_in_use")

    private fun updateConsent(
        loadParams: HyprMXLoadParams
    ) {
        with(loadParams) {
            HyprMX.setConsentStatus(consentStatus(consent))
            consent.isChildDirected?.let { HyprMX.setAgeRestrictedUser(it) }
        }
    }
}
