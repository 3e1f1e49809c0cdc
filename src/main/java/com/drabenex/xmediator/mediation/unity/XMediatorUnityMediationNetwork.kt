/*
 * Connects the Unity ads SDK to the mediation core by turning raw parameter maps into Unity init
 * and load parameters and building adapters from them. A parse failure comes back as an Either
 * error instead of being thrown. The shared SingleInit is the only state kept between calls.
 * initialize records its params there after a successful init, and isInitialized asks it about
 * newly parsed params. isInitialized also writes consent flags into Unity MetaData on every call.
 * Server bidder tokens come from a fresh BidderTokenProvider per call, one per ad format.
 */
package com.drabenex.xmediator.mediation.unity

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
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.unity.utils.BidderTokenProvider
import com.drabenex.xmediator.mediation.unity.utils.InitAction
import com.drabenex.xmediator.mediation.unity.utils.unity
import com.unity3d.ads.AdFormat
import com.unity3d.ads.metadata.MetaData
import com.x3mads.android.xmediator.core.api.ConsentUtils
import java.lang.ref.WeakReference

class XMediatorUnityMediationNetwork : MediationNetwork, ServerBidderNetwork {

    /**
     * Shared across calls; what counts as already initialized for a given set of params is decided
     * inside SingleInit.
     */
    private val initOrchestrator = SingleInit()

    override suspend fun isInitialized(params: Map<String, Any?>, applicationContext: Context): Either<AdapterLoadError, Boolean> {
        // Consent is applied before the init params are parsed, so it is written even when parsing
        // fails.
        setupConsent(applicationContext, Consent.createFrom(params))
        return when (val either = UnityInitParams.createFrom(params)) {
            is Either.Error -> either.error.error()
            is Either.Success -> initOrchestrator.isInitializedFor(either.value)
        }
    }

    override suspend fun initialize(
        params: Map<String, Any?>,
        applicationContext: Context,
        activity: WeakReference<Activity>?
    ): Either<AdapterLoadError, Unit> {
        val initParams = when (val either = UnityInitParams.createFrom(params)) {
            is Either.Error -> return either.error.error()
            is Either.Success -> either.value
        }
        // wasInitializedWith runs only on a successful init, so a failed init leaves the
        // orchestrator unchanged.
        return when (val result = InitAction().initialize(applicationContext, initParams)) {
            is Either.Error -> result.error.error()
            is Either.Success -> {
                initOrchestrator.wasInitializedWith(initParams)
                result.value.success()
            }
        }
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>?
    ): Either<AdapterLoadError, InterstitialAdapter> {
        // Interstitial and rewarded both use UnityFullscreenAdapter, differing only in the
        // interface they are returned as.
        return when (val either = UnityLoadParams.createFrom(params)) {
            is Either.Error -> either.error.error()
            is Either.Success -> UnityFullscreenAdapter(either.value).success()
        }
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>?
    ): Either<AdapterLoadError, BannerAdapter> {
        // Banners also get the banner size and the activity reference.
        return when (val either = UnityLoadParams.createFrom(params)) {
            is Either.Error -> either.error.error()
            is Either.Success -> UnityBannerAdapter(bannerSize, either.value, activityWeakReference).success()
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>?
    ): Either<AdapterLoadError, RewardedAdapter> {
        return when (val either = UnityLoadParams.createFrom(params)) {
            is Either.Error -> either.error.error()
            is Either.Success -> UnityFullscreenAdapter(either.value).success()
        }
    }

    override fun createBannerServerBidderAdapter() =
        BidderTokenProvider().createServerBidderToken(AdFormat.BANNER).success()

    /**
     * Video bidding tokens are requested with the REWARDED format.
     */
    override fun createVideoServerBidderAdapter() =
        BidderTokenProvider().createServerBidderToken(AdFormat.REWARDED).success()

    override fun createInterstitialServerBidderAdapter() =
        BidderTokenProvider().createServerBidderToken(AdFormat.INTERSTITIAL).success()


    /**
     * Each present flag is set and committed on its own, and a null flag leaves its key untouched,
     * so doNotSell = true with isChildDirected = null writes only privacy.consent = false.
     */
    private fun setupConsent(applicationContext: Context?, consent: Consent) {
        val metaData = MetaData(applicationContext)
        updateWithConsentResolver(metaData)
        // Unity's key states consent, so it is the inverse of doNotSell: doNotSell = false gives
        // privacy.consent = true.
        consent.doNotSell?.let { doNotSell ->
            metaData.set("privacy.consent", !doNotSell)
            metaData.commit()
        }
        consent.isChildDirected?.let { isChildDirected ->
            metaData.set("user.nonbehavioral", isChildDirected)
            metaData.commit()
        }
    }

    /**
     * gdpr.consent is written only when Consent.acVendorId is set; the debug line is logged either
     * way and ends after the colon when there is no vendor id.
     */
    private fun updateWithConsentResolver(metadata: MetaData) {
        val text = StringBuilder("Setting setHasUserConsent of vendorId:")
        Consent.acVendorId?.let {
            text.append(" $it")
            val hasUserAcConsent = ConsentUtils.hasAcConsent(it)
            text.append(" with value: $hasUserAcConsent")
            setHasUserConsentLegacy(hasUserAcConsent, metadata)
        }
        XMediatorLogger.debug(Category.unity) { text.toString() }
    }

    /**
     * A null answer means no consent state is known, so nothing is written.
     */
    private fun setHasUserConsentLegacy(hasUserConsent: Boolean?, metaData: MetaData) {
        hasUserConsent?.let {
            metaData.set("gdpr.consent", it)
            metaData.commit()
        }
    }
}
