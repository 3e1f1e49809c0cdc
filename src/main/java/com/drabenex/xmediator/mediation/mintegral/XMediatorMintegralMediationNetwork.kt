/*
 * Connects the Mintegral SDK to the mediation layer. It parses raw parameter maps into init or
 * load params, initializes the SDK, builds banner, interstitial and rewarded adapters, and
 * supplies server-bidding params. Initialization suspends on the main thread until the SDK
 * listener answers. Consent is applied on an IO coroutine, and the SDK init call is then posted
 * back to the main thread. A successful init records its params in a SingleInit for later
 * isInitialized checks and starts a bidder-token fetch, and the server bidder adapters later read
 * that token from the same cache.
 */
package com.drabenex.xmediator.mediation.mintegral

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
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.mintegral.adapters.CustomAdapterFactory
import com.drabenex.xmediator.mediation.mintegral.utils.BidderTokenProviderCache
import com.drabenex.xmediator.mediation.mintegral.utils.mintegral
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.SDKInitStatusListener
import com.mbridge.msdk.system.MBridgeSDKImpl

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class XMediatorMintegralMediationNetwork :
    MediationNetwork,
    ServerBidderNetwork {
    /**
     * One shared factory serves both full-screen formats: the interstitial adapter passes false as
     * the second argument and the rewarded adapter passes true.
     */
    private val customAdapterFactory: CustomAdapterFactory = CustomAdapterFactory()
    /**
     * Holds the params of the last successful init (set in onInitSuccess), which isInitialized
     * compares new params against.
     */
    private val initOrchestrator: SingleInit = SingleInit()

    /**
     * Initialized with the context at the start of initMintegral, prefetched after init succeeds,
     * and read by every server bidder adapter.
     */
    private val bidderTokenProviderCache = BidderTokenProviderCache()
    /**
     * SupervisorJob keeps one failed token fetch from cancelling the scope's other children.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Params that fail to parse return that parse error rather than false.
     */
    override suspend fun isInitialized(
        params: Map<String, Any?>,
        applicationContext: Context,
    ) = when (val result = MintegralInitParams.createFrom(params)) {
        is Either.Error -> result.error.error()
        is Either.Success -> initOrchestrator.isInitializedFor(result.value)
    }

    /**
     * Parse errors return at once without touching the SDK.
     */
    override suspend fun initialize(
        params: Map<String, Any?>,
        applicationContext: Context,
        activity: WeakReference<Activity>?,
    ): Either<AdapterLoadError, Unit> = when (val result = MintegralInitParams.createFrom(params)) {
        is Either.Error -> result.error.error()
        is Either.Success -> {
            val initParams = result.value
            withContext(Dispatchers.Main) {
                // Suspends until the init listener calls back, turning its success or failure into
                // this method's Either result.
                wrapCallback { continuation ->
                    initMintegral(initParams, applicationContext) { continuation.resume(it) }
                }
            }
        }
    }

    private fun initMintegral(
        initParams: MintegralInitParams,
        applicationContext: Context,
        callback: (Either<AdapterLoadError, Unit>) -> Unit,
    ) {
        // Runs before the SDK calls so that later fetchBidderToken calls have a context.
        bidderTokenProviderCache.initialize(applicationContext)
        val sdk = MBridgeSDKFactory.getMBridgeSDK()
        // The configuration map is built here from appId and appKey, then handed to sdk.init once
        // consent has been set.
        val sdkMap = sdk.getMBConfigurationMap(initParams.appId, initParams.appKey)
        // Consent is set on an IO coroutine before init is launched on Main, so the SDK already
        // has the CMP status and do-not-track flag when init runs.
        CoroutineScope(Dispatchers.IO).launch {
            setupConsent(applicationContext, sdk, initParams)
            CoroutineScope(Dispatchers.Main).launch {
                initSDK(sdk, sdkMap, applicationContext, initParams, callback)
            }
        }
    }

    private fun initSDK(
        sdk: MBridgeSDKImpl,
        sdkMap: Map<String, Any>,
        applicationContext: Context,
        initParams: MintegralInitParams,
        callback: (Either<AdapterLoadError, Unit>) -> Unit,
    ) {
        sdk.init(
            sdkMap,
            applicationContext.applicationContext,
            object : SDKInitStatusListener {
                override fun onInitSuccess() {
                    // The child-directed flag is applied once init succeeds, and again each time
                    // an adapter is created.
                    setupIsChildDirected(applicationContext, sdk, initParams.consent)
                    coroutineScope.launch {
                        bidderTokenProviderCache.fetchBidderToken()
                    }
                    // Recorded before the callback resumes the caller, so an isInitialized check
                    // made right after initialize returns sees these params.
                    initOrchestrator.wasInitializedWith(initParams)
                    callback(Unit.success())
                    XMediatorLogger.debug(Category.mintegral) {
                        "Init: Success with consent status : ${sdk.getConsentStatus(applicationContext)}"
                    }
                }

                // The SDK's message is only logged; the caller gets the generic Initialization
                // error, and the params are not recorded.
                override fun onInitFail(error: String) {
                    XMediatorLogger.error(Category.mintegral) { "Init: $error" }
                    callback(AdapterLoadError.Initialization.error())
                }
            },
        )
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>?,
    ): Either<AdapterLoadError, BannerAdapter> {
        // Load params are parsed per request, so each adapter carries its own consent and
        // placement data.
        return when (val result = MintegralLoadParams.createFrom(params)) {
            is Either.Error -> result.error.error()
            is Either.Success -> {
                val loadParams = result.value
                val applicationContext = application.applicationContext
                val sdk = MBridgeSDKFactory.getMBridgeSDK()
                /**
                 * Update The COPPA flag
                 */
                setupIsChildDirected(applicationContext, sdk, loadParams.consent)
                // Banners take the requested size and use no custom adapter from the factory.
                MintegralBannerAdapter(loadParams, activityWeakReference, bannerSize).success()
            }
        }
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>?,
    ): Either<AdapterLoadError, InterstitialAdapter> {
        return when (val result = MintegralLoadParams.createFrom(params)) {
            is Either.Error -> result.error.error()
            is Either.Success -> {
                val loadParams = result.value
                val applicationContext = application.applicationContext
                val sdk = MBridgeSDKFactory.getMBridgeSDK()
                /**
                 * Update The COPPA flag
                 */
                setupIsChildDirected(applicationContext, sdk, loadParams.consent)
                MintegralInterstitialAdapter(
                    loadParams,
                    activityWeakReference,
                    customAdapterFactory.create(loadParams, false),
                ).success()
            }
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>?,
    ): Either<AdapterLoadError, RewardedAdapter> {
        return when (val result = MintegralLoadParams.createFrom(params)) {
            is Either.Error -> result.error.error()
            is Either.Success -> {
                val loadParams = result.value
                val applicationContext = application.applicationContext
                val sdk = MBridgeSDKFactory.getMBridgeSDK()
                /**
                 * Update The COPPA flag
                 */
                setupIsChildDirected(applicationContext, sdk, loadParams.consent)
                MintegralRewardedAdapter(
                    loadParams,
                    activityWeakReference,
                    customAdapterFactory.create(loadParams, true),
                ).success()
            }
        }
    }

    private fun setupConsent(
        applicationContext: Context,
        sdk: MBridgeSDKImpl,
        initParams: MintegralInitParams,
    ) {
        updateWithConsentResolver(sdk, applicationContext)
        // A null doNotSell leaves the SDK's do-not-track status unchanged; otherwise its value is
        // passed as-is.
        initParams.consent.doNotSell?.let(sdk::setDoNotTrackStatus)
    }

    private fun setupIsChildDirected(
        applicationContext: Context,
        sdk: MBridgeSDKImpl,
        consent: Consent,
    ) {
        // A null flag makes no SDK call, so whatever COPPA status was set before stays in effect.
        consent.isChildDirected?.let { isChild ->
            sdk.setCoppaStatus(applicationContext, isChild)
        }
    }

    /**
     * Set The consent status by CMP
     */
    private fun updateWithConsentResolver(
        sdk: MBridgeSDKImpl,
        applicationContext: Context,
    ) {
        // The SDK reads the consent status itself from the context, unlike doNotSell and COPPA,
        // which come from the params.
        sdk.setConsentStatus(applicationContext)
        XMediatorLogger.debug(Category.mintegral) { "Setting setHasUserConsent with CMP" }
    }

    /**
     * Interstitial, video and banner bidding all share one adapter shape, and each call builds a
     * fresh instance.
     */
    override fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        createServerBidderAdapter().success()

    override fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        createServerBidderAdapter().success()

    override fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        createServerBidderAdapter().success()

    private fun createServerBidderAdapter(): ServerBidderAdapter =
        object : ServerBidderAdapter {
            override suspend fun getServerParams(): Either<AdapterLoadError, ServerBidderAdapterResponse> {
                // The token is fetched on every request; a null token, for example when no fetch
                // has yet produced one, is reported as an Initialization error.
                val buyerUid = bidderTokenProviderCache.fetchBidderToken()
                    ?: return AdapterLoadError.Initialization.error()

                // The buyer token and the fixed SDK version string are the only params sent to the
                // bidder.
                return ServerBidderAdapterResponse(
                    params = mapOf(
                        "buyer_uid" to buyerUid,
                        // TODO dynamic replace
                        "sdk_version" to "MAL_17.1.81",
                    ),
                ).success()
            }
        }
}
