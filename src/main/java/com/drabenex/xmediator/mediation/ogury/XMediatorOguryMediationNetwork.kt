/*
 * Connects the Ogury SDK to the mediation layer: it parses init and load parameters from a map,
 * pushes consent flags into Ogury, starts the SDK, and builds interstitial and rewarded adapters.
 * Ogury's start listener is bridged into a suspend result, and a successful start is recorded in
 * initOrchestrator, which isInitialized later queries with freshly parsed parameters. Consent is
 * re-applied on initialize and on each adapter creation, so the flags in the latest params reach
 * the SDK before each load.
 */
package com.drabenex.xmediator.mediation.ogury

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.RewardedAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.ogury.utils.ogury
import com.ogury.core.OguryError
import com.ogury.sdk.Ogury
import com.ogury.sdk.OguryOnStartListener
import java.lang.ref.WeakReference

class XMediatorOguryMediationNetwork : MediationNetwork {

    /**
     * Shared between isInitialized and the start listener: success is recorded with the exact
     * OguryInitParams used, and later checks pass parameters parsed from the incoming map to
     * isInitializedFor.
     */
    internal val initOrchestrator = SingleInit()

    /**
     * Invalid params yield the parse error rather than false; otherwise the answer comes from what
     * initOrchestrator recorded.
     */
    override suspend fun isInitialized(params: Map<String, Any?>, applicationContext: Context): Either<AdapterLoadError, Boolean> =
        when (val initParams = OguryInitParams.createFrom(params)) {
            is Either.Error -> error(initParams.error)
            is Either.Success -> initOrchestrator.isInitializedFor(initParams.value)
        }

    override suspend fun initialize(
        params: Map<String, Any?>,
        applicationContext: Context,
        activity: WeakReference<Activity>?
    ): Either<AdapterLoadError, Unit> =
        when (val initParams = OguryInitParams.createFrom(params)) {
            is Either.Error -> error(initParams.error)
            is Either.Success -> {
                val oguryInitParams = initParams.value

                // Consent is applied only after params parse successfully and before Ogury.start,
                // so the SDK starts with the current flags.
                updateConsent(applicationContext, Consent.createFrom(params))

                wrapCallback { safeContinuation ->
                    val appContext = applicationContext.applicationContext
                    Ogury.start(
                        appContext,
                        oguryInitParams.assetKey,
                        object : OguryOnStartListener {
                            override fun onStarted() {
                                XMediatorLogger.info(Category.ogury) { "Init success" }
                                // Recorded before resuming, so a caller that checks isInitialized
                                // right after initialize returns sees the success.
                                initOrchestrator.wasInitializedWith(oguryInitParams)
                                safeContinuation.resume(success(Unit))
                            }

                            override fun onFailed(error: OguryError) = run {
                                XMediatorLogger.error(Category.ogury) { "Init failed: $error" }
                                // Any Ogury failure collapses to AdapterLoadError.Initialization;
                                // the OguryError detail is only logged.
                                safeContinuation.resume(error(AdapterLoadError.Initialization))
                            }
                        },
                    )
                }
            }
        }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>?
    ): Either<AdapterLoadError, InterstitialAdapter> {
        // Unlike initialize, consent is applied before load params are parsed, so it reaches Ogury
        // even when parsing then fails.
        updateConsent(application, Consent.createFrom(params))
        return when (val loadParams = OguryLoadParams.createFrom(params)) {
            is Either.Error -> error(loadParams.error)
            is Either.Success -> success(OguryInterstitialAdapter(loadParams.value, application))
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>?
    ): Either<AdapterLoadError, RewardedAdapter> {
        updateConsent(application, Consent.createFrom(params))
        return when (val loadParams = OguryLoadParams.createFrom(params)) {
            is Either.Error -> error(loadParams.error)
            is Either.Success -> success(OguryRewardedAdapter(loadParams.value, application))
        }
    }

    /**
     * A null doNotSell leaves both US opt-out keys unwritten; true or false is written to
     * us_optout and us_optout_partner alike. Child privacy is applied on every call, including
     * code 0.
     */
    private fun updateConsent(context: Context, consent: Consent) {
        consent.doNotSell?.let {
            Ogury.setPrivacyData(context, "us_optout", it)
            Ogury.setPrivacyData(context, "us_optout_partner", it)
        }
        val childTreatment = getOguryChildTreatment(consent)
        Ogury.applyChildPrivacy(childTreatment)
    }

    // Child privacy treatment code: 2 when child directed, 1 when not, 0 when unknown
    private fun getOguryChildTreatment(consent: Consent): Int {
        return consent.isChildDirected?.let {
            if (it) 2 else 1
        } ?: 0
    }
}
