/*
 * Connects the InMobi SDK to the mediation layer. It checks the init parameters, starts the SDK
 * through a callback that is turned into a suspend result, and builds banner and fullscreen
 * adapters from the load parameters. One shared JSONObject holds the GDPR consent state. It is
 * filled from the params map before init, and it is refreshed and pushed to the SDK before each
 * adapter is built. A successful init is reported to initOrchestrator, which later answers
 * isInitialized for a given parameter set.
 */
package com.drabenex.xmediator.mediation.inmobi

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.adapters.BannerAdapter
import com.drabenex.xmediator.core.domain.adapters.FullscreenAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.inmobi.utils.inMobi
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener
import org.json.JSONObject
import java.lang.ref.WeakReference

internal class XMediatorInmobiMediationNetwork : MediationNetwork, ServerBidderNetwork {
    /**
     * Receives each successful init's params, so that isInitialized can compare later params
     * against them.
     */
    private val initOrchestrator = SingleInit()
    /**
     * Changed in place and never reset, so consent keys written by an earlier call stay when later
     * params leave out the consent flag.
     */
    private val consentObject = JSONObject()

    /**
     * A parse failure becomes the error result. Otherwise the answer depends on whether these
     * parsed params match a recorded init.
     */
    override suspend fun isInitialized(params: Map<String, Any?>, applicationContext: Context): Either<AdapterLoadError, Boolean> =
        when (val either = InMobiInitParams.createFrom(params)) {
            is Either.Error -> either.error.error()
            is Either.Success -> initOrchestrator.isInitializedFor(either.value)
        }

    override suspend fun initialize(
        params: Map<String, Any?>,
        applicationContext: Context,
        activity: WeakReference<Activity>?
    ): Either<AdapterLoadError, Unit> {
        // Runs before parsing, so consentObject is already filled when it is passed to
        // InMobiSdk.init. It also runs when the params then fail to parse.
        setUpConsent(params)
        val initParams = when (val either = InMobiInitParams.createFrom(params)) {
            is Either.Error -> return either.error.error()
            is Either.Success -> either.value
        }
        if (initParams.verbose) {
            InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG)
            XMediatorLogger.debug(Category.inMobi) { "setLogLevel ERROR" }
        }
        return initializeInMobi(applicationContext, initParams)
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>?
    ): Either<AdapterLoadError, BannerAdapter> {
        // Pushes the current consent and age flags to the SDK before parsing, so they are sent
        // even when the load params turn out to be invalid.
        updateConsent(params)
        return when (val either = InMobiLoadParams.createFrom(params)) {
            is Either.Error -> either.error.error()
            is Either.Success -> InMobiBannerAdapter(application, either.value, bannerSize).success()
        }
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>?
    ): Either<AdapterLoadError, FullscreenAdapter> {
        updateConsent(params)
        // Interstitial and rewarded both build the same InMobiFullscreenAdapter from the same load
        // params.
        return when (val either = InMobiLoadParams.createFrom(params)) {
            is Either.Error -> either.error.error()
            is Either.Success -> InMobiFullscreenAdapter(application, either.value).success()
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>?
    ): Either<AdapterLoadError, FullscreenAdapter> {
        updateConsent(params)
        return when (val either = InMobiLoadParams.createFrom(params)) {
            is Either.Error -> either.error.error()
            is Either.Success -> InMobiFullscreenAdapter(application, either.value).success()
        }
    }

    /**
     * wrapCallback suspends until the listener resumes safeContinuation. Each branch of the
     * listener resumes it once.
     */
    private suspend fun initializeInMobi(
        applicationContext: Context,
        inMobiInitParams: InMobiInitParams
    ): Either<AdapterLoadError, Unit> = wrapCallback { safeContinuation ->
        InMobiSdk.init(
            applicationContext,
            inMobiInitParams.sdkKey,
            consentObject,
            object : SdkInitializationListener {
                override fun onInitializationComplete(error: Error?) {
                    if (error != null) {
                        XMediatorLogger.error(Category.inMobi) { "Initialization: error ${error.message}" }
                        // Any non-null SDK error maps to the generic Initialization error. Its
                        // message is only logged.
                        safeContinuation.resume(AdapterLoadError.Initialization.error())
                    } else {
                        XMediatorLogger.debug(Category.inMobi) { "Initialization: success" }
                        // Recorded before resuming, so the caller sees isInitialized as true as
                        // soon as initialize returns success.
                        initOrchestrator.wasInitializedWith(inMobiInitParams)
                        safeContinuation.resume(Unit.success())
                    }
                }
            }
        )
    }

    /**
     * The three bidder factories each return a new adapter with the same behaviour and never
     * return an error.
     */
    override fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        createServerBidderAdapter().success()

    override fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        createServerBidderAdapter().success()

    override fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        createServerBidderAdapter().success()

    private fun createServerBidderAdapter(): ServerBidderAdapter = object : ServerBidderAdapter {
        override suspend fun getServerParams(): Either<AdapterLoadError, ServerBidderAdapterResponse> {
            // The token is read at the time of each bid request, not cached.
            val buyerUID = InMobiSdk.getToken()
            XMediatorLogger.debug(Category.inMobi) { "buyerUID: $buyerUID" }
            return when {
                // A null or blank token is reported as InvalidConfiguration. Otherwise it is sent
                // as buyer_uid.
                buyerUID.isNullOrBlank() -> AdapterLoadError.InvalidConfiguration.error()
                else -> ServerBidderAdapterResponse(mapOf("buyer_uid" to buyerUID)).success()
            }
        }

    }

    /**
     * Order matters: consent fields and the age flag are set first, then the whole consent object
     * is sent to the SDK.
     */
    private fun updateConsent(params: Map<String, Any?>) {
        setUpConsent(params)
        setUpAgeRestrictedUser(params)
        InMobiSdk.updateGDPRConsent(consentObject)
    }

    /**
     * Changes the object only when the flag is a Boolean. For example, true with economic area
     * "eea" writes available=true and applies="1". Any other area value, including a missing one,
     * writes "0".
     */
    private fun setUpConsent(params: Map<String, Any?>) {
        (params["com_drabenex_xmediator_has_user_consent"] as? Boolean)?.let { hasUserConsent ->
            XMediatorLogger.debug(Category.inMobi) { "Setting setHasUserConsent with value: $hasUserConsent" }
            consentObject.apply {
                put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, hasUserConsent)
                if (params["com_drabenex_xmediator_economic_area"] == "eea") {
                    put(InMobiSdk.IM_GDPR_CONSENT_GDPR_APPLIES, "1")

                } else {
                    put(InMobiSdk.IM_GDPR_CONSENT_GDPR_APPLIES, "0")
                }
            }
        }
    }

    /**
     * Only a Boolean value is forwarded. When the key is missing or holds another type, the SDK's
     * age setting is left as it was.
     */
    private fun setUpAgeRestrictedUser(params: Map<String, Any?>) {
        (params["com_x3mads_xmediator_is_child_directed"] as? Boolean)?.let { isChildDirected ->
            InMobiSdk.setIsAgeRestricted(isChildDirected)
        }
    }
}
