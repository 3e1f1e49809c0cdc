/*
 * Connects the mediation core to the Vungle SDK: it starts the SDK, creates interstitial, rewarded
 * and banner adapters, and collects bid tokens for server bidding. initialize stores the
 * application context that the bidder adapters later use, so a token request returns an
 * Initialization error until initialize has run. initialize and each create method first parse the
 * raw params map and return an error if parsing fails, then push consent flags into
 * VunglePrivacySettings before starting the SDK or building the adapter. The SDK's callback APIs
 * become suspend results through wrapCallback and a SafeContinuation.
 */
package com.drabenex.xmediator.mediation.vungle

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.RewardedAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.vungle.entities.Consent
import com.drabenex.xmediator.mediation.vungle.entities.VungleInitParams
import com.drabenex.xmediator.mediation.vungle.entities.VungleLoadParams
import com.drabenex.xmediator.mediation.vungle.utils.vungle
import com.vungle.ads.BidTokenCallback
import com.vungle.ads.InitializationListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError
import com.vungle.ads.VunglePrivacySettings
import com.x3mads.android.xmediator.core.api.ConsentUtils
import java.lang.ref.WeakReference

class XMediatorVungleMediationNetwork : MediationNetwork, ServerBidderNetwork {

    /**
     * Set by initialize and read by every bidder adapter; null until initialize runs, and it holds
     * the context from the most recent call.
     */
    private var applicationContext: Context? = null

    //Init
    override suspend fun isInitialized(
        params: Map<String, Any?>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        // Asks the SDK directly; params and the passed context are not used.
        return VungleAds.isInitialized().success()
    }

    override suspend fun initialize(
        params: Map<String, Any?>,
        applicationContext: Context,
        activity: WeakReference<Activity>?
    ): Either<AdapterLoadError, Unit> {
        // Stored before parsing, so the bidder adapters get a context even when the params are
        // rejected below.
        this.applicationContext = applicationContext
        // A null result (no map, or a missing or blank app_id) ends here with an Initialization
        // error, before the SDK is touched.
        val initParams = VungleInitParams.createFrom(params)
            ?: return AdapterLoadError.Initialization.error()

        // Applied before VungleAds.init, so the privacy flags are already in place when the SDK
        // starts.
        updateConsentInformation(initParams.consent)
        // Suspends until initVungle's listener resumes the continuation with success or a
        // RequestFailed error.
        return wrapCallback { safeContinuation ->
            initVungle(initParams, applicationContext, safeContinuation)
        }
    }

    //Adapters
    override suspend fun createInterstitialAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>?
    ): Either<AdapterLoadError, InterstitialAdapter> {
        // A missing or blank placement_id gives InvalidConfiguration, not the Initialization error
        // that initialize returns.
        val loadParams = VungleLoadParams.createFrom(params)
            ?: return AdapterLoadError.InvalidConfiguration.error()

        // Consent is reapplied on each adapter creation, so flags from the latest load params
        // overwrite earlier ones; a null flag leaves the previous SDK setting in place.
        updateConsentInformation(loadParams.consent)
        return VungleInterstitialAdapter(
            activityWeakReference,
            application,
            loadParams
        ).success()
    }

    /**
     * Follows the same parse-then-consent sequence as the interstitial path.
     */
    override suspend fun createRewardedAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>?
    ): Either<AdapterLoadError, RewardedAdapter> {
        val loadParams = VungleLoadParams.createFrom(params)
            ?: return AdapterLoadError.InvalidConfiguration.error()

        updateConsentInformation(loadParams.consent)
        return VungleRewardedAdapter(
            activityWeakReference,
            application,
            loadParams
        ).success()
    }

    /**
     * Follows the same sequence; bannerSize is passed to the adapter unchanged.
     */
    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>?
    ): Either<AdapterLoadError, BannerAdapter> {
        val loadParams = VungleLoadParams.createFrom(params)
            ?: return AdapterLoadError.InvalidConfiguration.error()

        updateConsentInformation(loadParams.consent)
        return VungleBannerAdapter(
            activityWeakReference,
            application,
            loadParams,
            bannerSize
        ).success()
    }

    //Server bidding
    override fun createVideoServerBidderAdapter() = createServerBidderAdapter()
    override fun createInterstitialServerBidderAdapter() = createServerBidderAdapter()
    override fun createBannerServerBidderAdapter() = createServerBidderAdapter()

    /**
     * Each call builds a new anonymous adapter, and all of them read this network's
     * applicationContext field when getServerParams runs, not when the adapter is created.
     */
    private fun createServerBidderAdapter() =
        object : ServerBidderAdapter {
            // With no stored context, this returns an Initialization error at once without calling
            // the SDK; otherwise it suspends until one of the token callbacks fires.
            override suspend fun getServerParams() =
                applicationContext?.let { context ->
                    wrapCallback<Either<AdapterLoadError, ServerBidderAdapterResponse>> { continuation ->
                        VungleAds.getBiddingToken(
                            context,
                            object : BidTokenCallback {
                                // The token becomes the only server parameter, under the key
                                // buyer_uid.
                                override fun onBidTokenCollected(bidToken: String) {
                                    XMediatorLogger.info(Category.vungle) { "onBidTokenCollected: $bidToken" }
                                    continuation.resume(
                                        ServerBidderAdapterResponse(
                                            mapOf(
                                                "buyer_uid" to bidToken
                                            )
                                        ).success()
                                    )
                                }

                                // A token failure maps to the Initialization error, and the SDK's
                                // message goes only to the log.
                                override fun onBidTokenError(errorMessage: String) {
                                    XMediatorLogger.info(Category.vungle) { "onBidTokenError: $errorMessage" }
                                    continuation.resume(AdapterLoadError.Initialization.error())
                                }
                            }
                        )
                    }
                } ?: AdapterLoadError.Initialization.error()
        }.success()

    /**
     * Bridges the SDK's init listener to the continuation: onSuccess resumes with Unit, and
     * onError resumes with a failure.
     */
    private fun initVungle(
        params: VungleInitParams,
        context: Context,
        continuation: SafeContinuation<Either<AdapterLoadError, Unit>>
    ) {
        VungleAds.init(context, params.appId, object : InitializationListener {
            override fun onSuccess() = continuation.resume(Unit.success())
            override fun onError(vungleError: VungleError) {
                XMediatorLogger.error(Category.vungle) { "initVungle: ${vungleError.localizedMessage} - ${vungleError.message})" }

                // The SDK's error code and localized message are kept in RequestFailed, so callers
                // can see why Vungle failed.
                continuation.resume(
                    AdapterLoadError.RequestFailed(
                        vungleError.code,
                        errorMessage = vungleError.localizedMessage
                    ).error()
                )
            }
        })
    }

    /**
     * The steps run in order: GDPR from the consent resolver, then CCPA, then COPPA; each step is
     * skipped when its input is null.
     */
    private fun updateConsentInformation(consent: Consent) = consent.run {
        updateWithConsentResolver()
        updateCCPAStatus(doNotSell)
        updateCoppaStatus(isChildDirected)
    }

    private fun updateConsentStatus(hasUserConsent: Boolean?) {
        if (hasUserConsent == null) return
        VunglePrivacySettings.setGDPRStatus(hasUserConsent, "1.0.0")
    }

    private fun updateCCPAStatus(doNotSell: Boolean?) {
        if (doNotSell == null) return
        // The SDK flag is the inverse of doNotSell: doNotSell = true passes false.
        VunglePrivacySettings.setCCPAStatus(!doNotSell)
    }

    private fun updateCoppaStatus(isChildDirected: Boolean?) {
        if (isChildDirected == null) return
        VunglePrivacySettings.setCOPPAStatus(isChildDirected)
    }

    /**
     * This acts only when an earlier Consent.createFrom recorded acVendorId; the debug line is
     * logged either way and stops after the prefix when there is no vendor.
     */
    private fun updateWithConsentResolver() {
        val logMessage = StringBuilder("Setting setHasUserConsent of vendorId:")
        Consent.acVendorId?.let { vendor ->
            logMessage.append(" $vendor")
            val consent = ConsentUtils.hasAcConsent(vendor)
            logMessage.append(" with value: $consent")
            // updateConsentStatus makes no GDPR call when the value is null.
            updateConsentStatus(consent)
        }

        XMediatorLogger.debug(Category.vungle) { logMessage.toString() }
    }
}
