/*
 * Integrates Pangle as both a client-side bidder and a mediation network. Bidder adapters are
 * built from bid configurations, while render adapters wrap already loaded Pangle ad objects found
 * in the params map under request keys. Initialization parses PangleInitParams, updates
 * ConsentPangle, builds a PAGConfig and bridges the PAGSdk.init callback into a suspend result.
 * Initialization state is read straight from PAGSdk rather than tracked in this class.
 */
package com.drabenex.xmediator.mediation.pangle

import android.app.Activity
import android.app.Application
import android.content.Context
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.BannerAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.RewardedAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleBannerC2SAdapter
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleBannerC2SRender
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleInterstitialC2SAdapter
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleInterstitialC2SRender
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleRewardedC2SAdapter
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleRewardedC2SRender
import com.drabenex.xmediator.mediation.pangle.entities.PangleInitParams
import com.drabenex.xmediator.mediation.pangle.utils.ConsentPangle
import com.drabenex.xmediator.mediation.pangle.utils.pangleBidding
import com.drabenex.xmediator.mediation.pangle.utils.setDoNotSellInternal
import com.drabenex.xmediator.mediation.pangle.utils.setHasUserConsentInternal
import java.lang.ref.WeakReference

internal class XMediatorPangleC2SNetwork : ClientBidderNetwork, MediationNetwork {

    override suspend fun initialize(
        params: Map<String, Any?>,
        applicationContext: Context,
        activity: WeakReference<Activity>?
    ): Either<AdapterLoadError.Initialization, Unit> =
        when (val initParams = PangleInitParams.createFrom(params)) {
            is Either.Error -> error(initParams.error)
            is Either.Success -> initializePangle(applicationContext, initParams.value)
        }

    /**
     * params and context are ignored; the result is always a success wrapping whatever
     * PAGSdk.isInitSuccess reports, true or false.
     */
    override suspend fun isInitialized(params: Map<String, Any?>, applicationContext: Context): Either<AdapterLoadError.Initialization, Boolean> =
        success(PAGSdk.isInitSuccess())

    /**
     * Only the size and bid slot from config reach the adapter; no SDK state is checked, so this
     * never returns an error.
     */
    override suspend fun createBannerBidderAdapter(config: BannerBidderConfiguration): Either<AdapterLoadError, BidderAdapter> =
        success(
            PangleBannerC2SAdapter(
                config.bannerSize,
                config.bidSlot
            )
        )

    override suspend fun createInterstitialBidderAdapter(config: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> =
        success(PangleInterstitialC2SAdapter(config.bidSlot))

    /**
     * Video bidding maps to the rewarded bidder adapter, which receives only the bid slot.
     */
    override suspend fun createVideoBidderAdapter(config: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> =
        success(PangleRewardedC2SAdapter(config.bidSlot))

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>?,
    ): Either<AdapterLoadError, BannerAdapter> =
        when (val ad = params["banner_request"] as? PAGBannerAd) {
            // The safe cast maps an absent banner_request and a value of another type alike to
            // null, e.g. a PAGInterstitialAd stored under that key ends here as no_auction.
            null -> error(AdapterLoadError.RequestFailed(errorMessage = "no_auction"))
            else -> success(PangleBannerC2SRender(ad))
        }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>?,
    ): Either<AdapterLoadError, InterstitialAdapter> =
        when (val ad = params["interstitial_request"] as? PAGInterstitialAd) {
            // Same rule for interstitial_request, which must hold a PAGInterstitialAd; no SDK call
            // is made on this path.
            null -> error(AdapterLoadError.RequestFailed(errorMessage = "no_auction"))
            else -> success(PangleInterstitialC2SRender(ad))
        }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any?>, application: Application, activityWeakReference: WeakReference<Activity>?
    ): Either<AdapterLoadError, RewardedAdapter> = when (val ad = params["rewarded_request"] as? PAGRewardedAd) {
            // Same rule for rewarded_request, which must hold a PAGRewardedAd.
            null -> error(AdapterLoadError.RequestFailed(errorMessage = "no_auction"))
            else -> success(PangleRewardedC2SRender(ad))
        }

    private suspend fun initializePangle(
        applicationContext: Context,
        pangleInitParams: PangleInitParams
    ): Either<AdapterLoadError.Initialization, Unit> {
        // Runs before PAGSdk.init starts and before buildConfig reads
        // ConsentPangle.hasUserConsentFromResolver.
        ConsentPangle.updateConsent(pangleInitParams.consent)

        // The result comes from whichever PAGInitCallback method resumes cont.
        return wrapCallback { cont ->
            PAGSdk.init(
                applicationContext,
                pangleInitParams.buildConfig(),
                object : PAGSdk.PAGInitCallback {
                    override fun success() = run {
                        XMediatorLogger.debug(Category.pangleBidding) { "Initialization: success" }
                        cont.resume(success(Unit))
                    }

                    override fun fail(code: Int, msg: String?) =
                        run {
                            XMediatorLogger.error(Category.pangleBidding) { "Initialization: error $code msg $msg" }
                            // Any failure code collapses to AdapterLoadError.Initialization; code
                            // and msg are only logged.
                            cont.resume(error(AdapterLoadError.Initialization))
                        }

                })
        }
    }

    /**
     * Inside apply the Builder is the inner receiver, so this@buildConfig names the
     * PangleInitParams values explicitly; consent on the last line also comes from these params.
     */
    private fun PangleInitParams.buildConfig() =
        PAGConfig.Builder().apply {
            appId(this@buildConfig.appId)
            debugLog(this@buildConfig.debug)
            // Multi-process support is always enabled, independent of params.
            supportMultiProcess(true)
            // User consent comes from the value resolved in ConsentPangle, while doNotSell comes
            // straight from the consent in the params.
            setHasUserConsentInternal(ConsentPangle.hasUserConsentFromResolver)
            setDoNotSellInternal(consent.doNotSell)
        }.build()
}
