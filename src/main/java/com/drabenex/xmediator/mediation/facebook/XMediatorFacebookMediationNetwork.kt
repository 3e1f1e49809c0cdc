/*
 * Connects the mediation layer to the Audience Network SDK: it sets up the SDK, builds
 * full-screen, banner and server-bidding adapters, and supplies bidder tokens. Every entry point
 * that takes a params map first rejects child-directed traffic with the same error. Initialization
 * starts a background warm-up of the shared bidder token cache, then suspends until the SDK's init
 * callback reports a result. The server-bidding adapters read tokens from that same cache, so
 * tokens may be ready sooner once initialization has started.
 */
package com.drabenex.xmediator.mediation.facebook

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.Either.Error
import com.drabenex.xmediator.core.domain.core.Either.Success
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.Adapter
import com.drabenex.xmediator.core.domain.mediation.adapters.BannerAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.mintegral.utils.BidderTokenProviderCache
import com.drabenex.xmediator.mediation.facebook.utils.facebook
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.BidderTokenProvider
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class XMediatorFacebookMediationNetwork : ServerBidderNetwork, MediationNetwork {

    /**
     * Holds the tokens supplied by the SDK's bidder token provider. It is filled in the background
     * by initialize and read by every server bidder adapter this class creates.
     */
    internal val bidderTokenProviderCache = BidderTokenProviderCache(BidderTokenProvider::getBidderToken)
    /**
     * SupervisorJob keeps one failed launch from cancelling later launches in this scope, and
     * Dispatchers.IO keeps the token fetch off the caller's thread.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override suspend fun isInitialized(params: Map<String, Any?>, applicationContext: Context) = AudienceNetworkAds.isInitialized(applicationContext).success()

    override suspend fun initialize(
        params: Map<String, Any?>,
        applicationContext: Context,
        activity: WeakReference<Activity>?
    ): Either<AdapterLoadError, Unit> {
        // Checked before anything else, so a child-directed request neither warms the token cache
        // nor touches the SDK.
        if (params.isChildDirected()) {
            return requestFailed()
        }

        val initParams = FacebookInitParams.createFrom(params)

        // The launch does not wait for the init params to parse, so the token warm-up runs even
        // when initialization later returns a parse error. Initialization does not wait for it
        // either.
        coroutineScope.launch {
            with(bidderTokenProviderCache) {
                initialize(applicationContext)
                fetchBidderToken()
            }
        }

        // A parse error is returned without calling the SDK. Otherwise the result comes from the
        // SDK's own init listener.
        return when (initParams) {
            is Error -> initParams.error.error()
            is Success -> initializeFacebook(initParams.value, applicationContext)
        }
    }

    /**
     * Video, interstitial and banner bidding all share the same adapter shape, and none of these
     * factories can return an error.
     */
    override fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return createServerBidderAdapter().success()
    }

    override fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return createServerBidderAdapter().success()
    }

    override fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return createServerBidderAdapter().success()
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>?
    ): Either<AdapterLoadError, Adapter> {
        if (params.isChildDirected()) {
            return requestFailed()
        }

        // Test mode is set only when parsing succeeds. It goes through a static SDK setting, so
        // the most recently created adapter's isTest value applies to all of them.
        val loadParams = FacebookLoadParams.createFrom(params).also { result ->
            if (result is Success) setTestMode(result.value)
        }
        return when (loadParams) {
            is Error -> loadParams.error.error()
            is Success -> Success(
                FacebookInterstitialAdapter(
                    application,
                    loadParams.value
                )
            )
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>?
    ): Either<AdapterLoadError, Adapter> {
        if (params.isChildDirected()) {
            return requestFailed()
        }

        val loadParams = FacebookLoadParams.createFrom(params).also { result ->
            if (result is Success) setTestMode(result.value)
        }
        return when (loadParams) {
            is Error -> loadParams.error.error()
            is Success -> Success(
                FacebookRewardedAdapter(
                    application,
                    loadParams.value
                )
            )
        }
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>?
    ): Either<AdapterLoadError, BannerAdapter> {
        if (params.isChildDirected()) {
            return requestFailed()
        }

        val loadParams = FacebookLoadParams.createFrom(params).also { result ->
            if (result is Success) setTestMode(result.value)
        }
        return when (loadParams) {
            is Error -> loadParams.error.error()
            is Success -> Success(
                FacebookBannerAdapter(
                    application,
                    loadParams.value
                )
            )
        }
    }

    /**
     * wrapCallback suspends the caller until the init listener calls continuation.resume, which
     * turns the SDK's callback into a suspending Either result.
     */
    private suspend fun initializeFacebook(
        initParams: FacebookInitParams,
        applicationContext: Context
    ): Either<AdapterLoadError, Unit> = wrapCallback(coroutineContext) { continuation ->
        AudienceNetworkAds
            .buildInitSettings(applicationContext)
            .apply {
                // The builder takes a list, so the placement ids are copied into one in their
                // stored order.
                withPlacementIds(initParams.placementIds.toList())
                withMediationService(initParams.mediationName)
                // A successful SDK result becomes Success(Unit). Any failure becomes
                // AdapterLoadError.Initialization, and the SDK message is kept only in the log.
                withInitListener { initResult ->
                    val continuationResult = if (initResult.isSuccess) {
                        XMediatorLogger.debug(Category.facebook) { "Initialization success" }
                        Success(Unit)
                    } else {
                        XMediatorLogger.error(Category.facebook) { "Initialization: error ${initResult.message} $initResult." }
                        Error(AdapterLoadError.Initialization)
                    }
                    continuation.resume(continuationResult)
                }
            }.initialize()
    }

    private fun createServerBidderAdapter(): ServerBidderAdapter {
        return object : ServerBidderAdapter {
            /**
             * Fetches a token on every call and does not reuse an earlier response. For example, a
             * token of "  " or null gives InvalidConfiguration, while "abc" gives the map
             * buyer_uid to "abc".
             */
            override suspend fun getServerParams(): Either<AdapterLoadError, ServerBidderAdapterResponse> {
                val bidderToken = bidderTokenProviderCache.fetchBidderToken()
                return if (bidderToken.isNullOrBlank())
                    Error(AdapterLoadError.InvalidConfiguration) else
                    ServerBidderAdapterResponse(mapOf("buyer_uid" to bidderToken)).success()
            }
        }
    }

    private fun setTestMode(
        loadParams: FacebookLoadParams
    ) {
        // Applies the parsed isTest flag to the SDK before the adapter is built.
        AdSettings.setTestMode(loadParams.isTest)
    }

    /**
     * Shared by every entry point that refuses child-directed traffic, so they all report the same
     * error code and name.
     */
    private fun requestFailed() = Error(
        AdapterLoadError.RequestFailed(
            errorCode = 100200,
            errorName = "coppa_not_supported",
            errorMessage = "Is child directed set to true but not supported by the network"
        )
    )

    /**
     * Only a value equal to the Boolean true counts. A string "true", a missing key or null all
     * leave the request allowed.
     */
    private fun Map<String, Any?>.isChildDirected() =
        get("com_x3mads_xmediator_is_child_directed") == true
}
