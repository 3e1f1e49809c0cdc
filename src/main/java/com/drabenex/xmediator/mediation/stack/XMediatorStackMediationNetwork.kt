/*
 * Connects the mediation core to the BidMachine SDK. initialize parses the init map into
 * StackInitParams, keeps the application context and configures BidMachine. The bidder factories
 * need that stored context, so they return InvalidConfiguration until initialize has succeeded.
 * The create*Adapter methods expect params to hold the finished BidMachine request under the same
 * key the bidder adapters use in their responses, and they build rendering adapters around it.
 * Consent is pushed into Stack during initialization and again each time a rendering adapter is
 * created.
 */
package com.drabenex.xmediator.mediation.stack

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.AppOpenAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.BannerAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.NativeAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.RewardedAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.InitializeError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.mediation.stack.adapter.bidder.StackBannerBidderAdapter
import com.drabenex.xmediator.mediation.stack.adapter.bidder.StackInterstitialBidderAdapter
import com.drabenex.xmediator.mediation.stack.adapter.bidder.StackVideoBidderAdapter
import com.drabenex.xmediator.mediation.stack.adapter.mediation.StackBannerAdapter
import com.drabenex.xmediator.mediation.stack.adapter.mediation.StackInterstitialAdapter
import com.drabenex.xmediator.mediation.stack.adapter.mediation.StackRewardedAdapter
import com.drabenex.xmediator.mediation.stack.entities.Consent
import com.drabenex.xmediator.mediation.stack.entities.StackInitParams
import com.drabenex.xmediator.mediation.stack.utils.Stack
import io.bidmachine.BidMachine
import io.bidmachine.TargetingParams
import io.bidmachine.banner.BannerRequest
import io.bidmachine.interstitial.InterstitialRequest
import io.bidmachine.rewarded.RewardedRequest
import java.lang.ref.WeakReference

class XMediatorStackMediationNetwork : ClientBidderNetwork, MediationNetwork {

    /**
     * Set only by a successful initialize and never cleared. While it is null, every bidder
     * factory fails.
     */
    private var context: Context? = null

    override suspend fun createAppOpenAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>?
    ): Either<AdapterLoadError, AppOpenAdapter> {
        // Falls back to MediationNetwork's default implementation; this class adds no app-open
        // handling of its own.
        return super<MediationNetwork>.createAppOpenAdapter(
            params, application, activityWeakReference
        )
    }

    override suspend fun createNativeAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>?
    ): Either<AdapterLoadError, NativeAdapter> {
        // Falls back to MediationNetwork's default implementation, as app-open does.
        return super<MediationNetwork>.createNativeAdapter(
            params, application, activityWeakReference
        )
    }

    override suspend fun isInitialized(
        initParams: Map<String, Any?>,
        applicationContext: Context
    ): Either<InitializeError, Boolean> {
        // Ignores both arguments and answers only from BidMachine's global flag. The result is
        // always a Success, never an InitializeError.
        return success(BidMachine.isInitialized())
    }

    override suspend fun initialize(
        initParams: Map<String, Any?>,
        applicationContext: Context,
        activityWeakReference: WeakReference<Activity>?
    ): Either<InitializeError, Unit> {
        // A parse failure is returned unchanged and leaves context untouched, so bidders keep
        // failing after a bad init map.
        val result = StackInitParams.create(initParams)
        return when (result) {
            is Either.Error -> error(result.error)
            is Either.Success -> {
                val stackInitParams = result.value
                // Stored before the SDK is configured. This is the context the bidder adapters
                // later send their requests with.
                context = applicationContext
                initBidMachine(applicationContext, stackInitParams)
                // initBidMachine returns nothing, so success is reported once its calls have been
                // made, whatever the SDK does with them.
                success(Unit)
            }
        }
    }

    override suspend fun createBannerBidderAdapter(
        bannerBidderConfiguration: BannerBidderConfiguration
    ): Either<AdapterLoadError, BidderAdapter> {
        // The elvis return exits the whole function, so no adapter is built before initialize has
        // stored a context.
        val applicationContext = context ?: return error(AdapterLoadError.InvalidConfiguration)
        return success(
            StackBannerBidderAdapter(
                bannerSize = bannerBidderConfiguration.bannerSize,
                bidSlot = bannerBidderConfiguration.bidSlot,
                context = applicationContext,
                consentConfiguration = bannerBidderConfiguration.consent
            )
        )
    }

    override suspend fun createInterstitialBidderAdapter(
        bidderConfiguration: BidderConfiguration
    ): Either<AdapterLoadError, BidderAdapter> {
        val applicationContext = context ?: return error(AdapterLoadError.InvalidConfiguration)
        return success(
            StackInterstitialBidderAdapter(
                bidSlot = bidderConfiguration.bidSlot,
                context = applicationContext,
                consentConfiguration = bidderConfiguration.consent
            )
        )
    }

    override suspend fun createVideoBidderAdapter(
        bidderConfiguration: BidderConfiguration
    ): Either<AdapterLoadError, BidderAdapter> {
        val applicationContext = context ?: return error(AdapterLoadError.InvalidConfiguration)
        return success(
            StackVideoBidderAdapter(
                bidSlot = bidderConfiguration.bidSlot,
                context = applicationContext,
                consentConfiguration = bidderConfiguration.consent
            )
        )
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any?>,
        applicationContext: Application,
        activityWeakReference: WeakReference<Activity>?
    ): Either<AdapterLoadError, BannerAdapter> {
        // Consent is updated before the request is looked up, so it changes even when this call
        // then fails.
        Stack.updateConsent(Consent.createFrom(params))
        // Reads the key that StackBannerBidderAdapter writes into its successful response. A
        // missing entry, or a value of another type, fails the safe cast and gives
        // InvalidConfiguration.
        return when (val request = params["banner_request"] as? BannerRequest) {
            null -> error(AdapterLoadError.InvalidConfiguration)
            else -> when (request.auctionResult) {
                // The request exists but holds no auction result, so there is no winning bid to
                // render.
                null -> error(AdapterLoadError.RequestFailed(errorName = "no_auction"))
                else -> success(
                    StackBannerAdapter(
                        bannerRequest = request,
                        applicationContext = applicationContext
                    )
                )
            }
        }
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any?>,
        applicationContext: Application,
        activityWeakReference: WeakReference<Activity>?
    ): Either<AdapterLoadError, InterstitialAdapter> {
        Stack.updateConsent(Consent.createFrom(params))
        // The same lookup as for banners, using the key that StackInterstitialBidderAdapter
        // writes.
        return when (val request = params["interstitial_request"] as? InterstitialRequest) {
            null -> error(AdapterLoadError.InvalidConfiguration)
            else -> when (request.auctionResult) {
                null -> error(AdapterLoadError.RequestFailed(errorName = "no_auction"))
                else -> success(
                    StackInterstitialAdapter(
                        interstitialRequest = request,
                        applicationContext = applicationContext
                    )
                )
            }
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any?>,
        applicationContext: Application,
        activityWeakReference: WeakReference<Activity>?
    ): Either<AdapterLoadError, RewardedAdapter> {
        Stack.updateConsent(Consent.createFrom(params))
        // Reads rewarded_request. Neither bidder adapter shown here writes this key; the video
        // bidder's key is not visible.
        return when (val request = params["rewarded_request"] as? RewardedRequest) {
            null -> error(AdapterLoadError.InvalidConfiguration)
            else -> when (request.auctionResult) {
                null -> error(AdapterLoadError.RequestFailed(errorName = "no_auction"))
                else -> success(
                    StackRewardedAdapter(
                        rewardedRequest = request,
                        applicationContext = applicationContext
                    )
                )
            }
        }
    }

    /**
     * Runs the SDK setup in this order: seller id, test mode, logging, consent, then targeting.
     * Targeting params are set only when storeUrl is non-null, so a null storeUrl leaves any
     * existing targeting untouched here.
     */
    private fun initBidMachine(context: Context, initParams: StackInitParams) {
        BidMachine.initialize(context, initParams.sellerId)
        BidMachine.setTestMode(initParams.test)
        BidMachine.setLoggingEnabled(initParams.verbose)
        Stack.updateConsent(initParams.consent)
        initParams.storeUrl?.let { storeUrl ->
            val params = TargetingParams()
            params.setStoreUrl(storeUrl)
            BidMachine.setTargetingParams(params)
        }
    }
}
