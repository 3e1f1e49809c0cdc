/*
 * Connects the Moloco SDK to the mediation layer. initialize validates the init params, stores the
 * application context and starts the SDK. The factory methods build banner, interstitial and
 * rewarded adapters from validated load params. Banner, interstitial and video bidding all use the
 * same kind of server bidder adapter, which asks Moloco for a bid token using the stored context,
 * so getServerParams fails until initialize has parsed its params. Privacy consent is pushed to
 * MolocoPrivacy after a successful SDK start, and again whenever isInitialized finds the SDK
 * already running.
 */
package com.drabenex.xmediator.mediation.moloco

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.annotation.Keep
import com.drabenex.xmediator.core.domain.banner.BannerAdapterBase
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.InterstitialFullscreenAdapter
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.moloco.adapter.mediation.MolocoBannerAdapter
import com.drabenex.xmediator.mediation.moloco.adapter.mediation.MolocoInterstitialAdapter
import com.drabenex.xmediator.mediation.moloco.adapter.mediation.MolocoRewardedAdapter
import com.drabenex.xmediator.mediation.moloco.entities.Consent
import com.drabenex.xmediator.mediation.moloco.entities.MolocoAdapter
import com.drabenex.xmediator.mediation.moloco.entities.MolocoInitParams
import com.drabenex.xmediator.mediation.moloco.entities.MolocoLoadParams
import com.drabenex.xmediator.mediation.moloco.utils.moloco
import com.moloco.sdk.publisher.Initialization
import com.moloco.sdk.publisher.MediationInfo
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.privacy.MolocoPrivacy
import java.lang.ref.WeakReference
import com.moloco.sdk.publisher.init.MolocoInitParams as MolocoSdkInitParams

@Keep
@Suppress("unused")
internal class XMediatorMolocoMediationNetwork : ServerBidderNetwork, MediationNetwork {

    /**
     * Application context saved by initialize once init params parse; each getServerParams call
     * reads it at that moment, not when the adapter is created, so adapters made earlier still see
     * a context stored later.
     */
    private var context: Context? = null

    override suspend fun isInitialized(
        initParams: Map<String, Any?>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        // This reports the SDK's own state; if the SDK is already running, the consent parsed from
        // these initParams is applied again even though initialize is not called.
        val isInitialized = Moloco.isInitialized()
        if (isInitialized) {
            updateConsent(Consent.createFrom(initParams))
        }
        return success(isInitialized)
    }

    override suspend fun initialize(
        initParams: Map<String, Any?>,
        applicationContext: Context,
        activityWeakReference: WeakReference<Activity>?
    ): Either<AdapterLoadError, Unit> {
        // Invalid init params return their error without touching context or the SDK; on success
        // the context is saved before the SDK starts, so bid token requests can proceed even if
        // the SDK start later fails.
        return when (val result = MolocoInitParams.create(initParams)) {
            is Either.Error -> {
                error(result.error)
            }

            is Either.Success -> {
                this.context = applicationContext
                initMoloco(applicationContext, result.value)
            }
        }
    }

    /**
     * Each bidder factory builds a fresh adapter object and cannot fail.
     */
    override fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return success(createServerBidderAdapter())
    }

    /**
     * A parsing error from loadParams is passed through unchanged; otherwise the banner adapter
     * gets the parsed params, the requested size and the activity reference.
     */
    override suspend fun createBannerAdapter(
        size: BannerSize,
        loadParams: Map<String, Any?>,
        application: Application,
        activityRef: WeakReference<Activity>?
    ): Either<AdapterLoadError, BannerAdapterBase> =
        when (val result = MolocoLoadParams.createFrom(loadParams)) {
            is Either.Error -> {
                error(result.error)
            }

            is Either.Success -> {
                success(MolocoBannerAdapter(result.value, size, activityRef))
            }
        }

    override fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return success(createServerBidderAdapter())
    }

    override suspend fun createInterstitialAdapter(
        loadParams: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>?
    ): Either<AdapterLoadError, InterstitialFullscreenAdapter> {
        // This follows the same parse-or-pass-error pattern as the banner and rewarded factories.
        return when (val result = MolocoLoadParams.createFrom(loadParams)) {
            is Either.Error -> {
                error(result.error)
            }

            is Either.Success -> {
                success(MolocoInterstitialAdapter(result.value, activityWeakReference))
            }
        }
    }

    override fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return success(createServerBidderAdapter())
    }

    private fun createServerBidderAdapter(): ServerBidderAdapter =
        object : ServerBidderAdapter {
            // wrapCallback turns the callback result into a suspended return; each path below
            // resumes the callback once: missing context, valid token, or failure.
            override suspend fun getServerParams(): Either<AdapterLoadError, ServerBidderAdapterResponse> =
                wrapCallback { callback ->
                    val context = context

                    // Reached when initialize has not stored a context; the early return keeps
                    // getBidToken from being called without one.
                    if (context == null) {
                        XMediatorLogger.debug(Category.moloco) { "Moloco has not been initialized, context is null" }

                        callback.resume(
                            error(
                                AdapterLoadError.RequestFailed(
                                    errorName = "MISSING_ACTIVITY"
                                )
                            )
                        )

                        return@wrapCallback
                    }

                    // A token counts as valid only when no error is reported and it is not blank,
                    // and it is then sent as buyer_uid.
                    Moloco.getBidToken(MolocoAdapter.mediationInfo, context) { bidToken, bidResponseError ->
                        if (bidResponseError == null && bidToken.isNotBlank()) {
                            val params = mapOf("buyer_uid" to bidToken)

                            XMediatorLogger.debug(Category.moloco) { "BidToken success: $params" }

                            callback.resume(success(ServerBidderAdapterResponse(params)))
                        } else {
                            XMediatorLogger.error(Category.moloco) {
                                "Invalid bid token or bid request endpoint. Token: $bidToken"
                            }

                            // With no SDK error this branch implies a blank token, giving -200,
                            // EMPTY_TOKEN and "Bid token is empty"; when an error object is
                            // present, each field that is null on it falls back to the -200 or
                            // -300 values depending on whether the token is blank.
                            callback.resume(
                                error(
                                    AdapterLoadError.RequestFailed(
                                        errorCode = bidResponseError?.errorCode
                                            ?: if (bidToken.isBlank()) -200 else -300,
                                        errorName = bidResponseError?.name
                                            ?: if (bidToken.isBlank()) "EMPTY_TOKEN" else "UNKNOWN_ERROR",
                                        errorMessage = bidResponseError?.description
                                            ?: if (bidToken.isBlank()) "Bid token is empty" else "Moloco didn't return specific error",
                                    )
                                )
                            )
                        }
                    }
                }
        }

    override suspend fun createRewardedAdapter(
        loadParams: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>?
    ): Either<AdapterLoadError, RewardedAdapter> {
        // A parsing error from loadParams is returned unchanged; otherwise a rewarded adapter is
        // built from the parsed params and the activity reference.
        return when (val result = MolocoLoadParams.createFrom(loadParams)) {
            is Either.Error -> {
                error(result.error)
            }

            is Either.Success -> {
                success(MolocoRewardedAdapter(result.value, activityWeakReference))
            }
        }
    }

    /**
     * The shared MolocoAdapter.mediationInfo is set from the configured name before the SDK params
     * are built, because the same object is later passed to getBidToken.
     */
    private suspend fun initMoloco(
        applicationContext: Context,
        molocoParams: MolocoInitParams
    ): Either<AdapterLoadError, Unit> = wrapCallback { callback ->
        MolocoAdapter.mediationInfo = MediationInfo(molocoParams.name)

        val params = MolocoSdkInitParams(applicationContext, molocoParams.appKey, MolocoAdapter.mediationInfo)

        // The completion callback decides the result: only Initialization.SUCCESS applies consent
        // and succeeds, and any other status logs its description and maps to
        // AdapterLoadError.Initialization.
        Moloco.initialize(params) {
            if (it.initialization == Initialization.SUCCESS) {
                XMediatorLogger.debug(Category.moloco) { "Initialization: success" }

                updateConsent(molocoParams.consent)

                callback.resume(success(Unit))
            } else {
                XMediatorLogger.error(Category.moloco) { "Initialization: error ${it.description}" }

                callback.resume(error(AdapterLoadError.Initialization))
            }
        }
    }

    /**
     * Maps the parsed Consent onto Moloco privacy settings, with isChildDirected feeding
     * isAgeRestrictedUser; it runs after each successful SDK start and on each isInitialized check
     * that finds the SDK running.
     */
    private fun updateConsent(consent: Consent) {
        val privacy = MolocoPrivacy.PrivacySettings(
            hasUserConsent = consent.hasUserConsent,
            isAgeRestrictedUser = consent.isChildDirected,
            doNotSell = consent.doNotSell,
        )
        MolocoPrivacy.setPrivacy(privacy)
    }
}
