/*
 * Loads and shows interstitial and rewarded ads for one placement, adapting the SDK's event
 * listener to the host's load, show and reward listeners. Each load replaces the held interstitial
 * with a new one bound to the single listener object. It chooses a bidding load when there is a
 * bid response, and a plain load otherwise. Readiness and showing go through the held
 * interstitial, and destroy drops the reference so that later shows do nothing.
 */
package com.drabenex.xmediator.mediation.inmobi

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.inmobi.utils.inMobi
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener

/**
 * Interstitial and rewarded adapter for one InMobi placement, loaded by bid response or waterfall.
 * Rewards reach the reward listener, which the host sets for rewarded ads.
 */
class InMobiFullscreenAdapter(
    private val context: Context,
    private val inMobiLoadParams: InMobiLoadParams
) : FullscreenAdapter() {

    private var inMobiInterstitial: InMobiInterstitial? = null

    /**
     * False before the first load and after destroy, when no interstitial is held.
     */
    override val isReady get() = inMobiInterstitial?.isReady() ?: false

    override fun onLoad() {
        XMediatorLogger.debug(Category.inMobi) { "onLoad" }
        // Each load builds a new InMobiInterstitial for the placement.
        inMobiInterstitial = InMobiInterstitial(context, inMobiLoadParams.placementId, fullscreenListener)

        // A bid response means a bidding load; otherwise a regular waterfall load
        inMobiLoadParams.bidResponse
            ?.let { inMobiInterstitial?.load(it.toByteArray()) }
            ?: run { inMobiInterstitial?.load() }
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.inMobi) { "onShowed" }
        // Does nothing when no interstitial is held; the activity argument is not passed to the
        // SDK.
        inMobiInterstitial?.show()
    }

    override fun onDestroy() {
        XMediatorLogger.debug(Category.inMobi) { "onDestroy" }
        inMobiInterstitial = null
    }

    /**
     * Built once per adapter and passed to every interstitial this adapter creates, so events from
     * any of them reach the current host listeners.
     */
    private val fullscreenListener = object : InterstitialAdEventListener() {

        override fun onAdLoadSucceeded(ad: InMobiInterstitial, info: AdMetaInfo) {
            XMediatorLogger.debug(Category.inMobi) { "onAdLoaded placementId:${inMobiLoadParams.placementId}" }
            // The creative id from the SDK's meta info identifies the loaded ad to the host.
            loadListener?.onLoaded(AdapterLoadInfo(info.creativeID))
        }

        override fun onAdLoadFailed(ad: InMobiInterstitial, status: InMobiAdRequestStatus) {
            XMediatorLogger.warning(Category.inMobi) {
                "onFailedToLoad placementId ${inMobiLoadParams.placementId}: with code ${status.statusCode} -> ${status.message}"
            }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(errorName = status.statusCode.toString(), errorMessage = status.message)
            )
        }

        override fun onAdDisplayed(ad: InMobiInterstitial) {
            XMediatorLogger.debug(Category.inMobi) { "onAdDisplayed placementId:${inMobiLoadParams.placementId}" }
            showListener?.onShowed()
        }

        override fun onAdDisplayFailed(ad: InMobiInterstitial) {
            XMediatorLogger.warning(Category.inMobi) { "onAdDisplayFailed placementId:${inMobiLoadParams.placementId}" }
            // This callback carries no error details, so the show error is sent without any.
            showListener?.onFailedToShow(AdapterShowError.ShowFailed())
        }

        override fun onAdImpression(ad: InMobiInterstitial) {
            XMediatorLogger.debug(Category.inMobi) { "onImpressionRecorded placementId:${inMobiLoadParams.placementId}" }
            showListener?.onNetworkImpression()
        }

        override fun onAdClicked(ad: InMobiInterstitial, params: MutableMap<Any?, Any?>?) {
            XMediatorLogger.debug(Category.inMobi) { "onAdClicked placementId:${inMobiLoadParams.placementId}" }
            showListener?.onClicked()
        }

        override fun onRewardsUnlocked(ad: InMobiInterstitial, rewards: MutableMap<Any?, Any?>?) {
            XMediatorLogger.debug(Category.inMobi) { "onRewardsUnlocked placementId:${inMobiLoadParams.placementId}" }
            // The rewards map is not read; any unlock counts as one earned reward.
            rewardListener?.onEarnReward()
        }

        override fun onAdDismissed(ad: InMobiInterstitial) {
            XMediatorLogger.debug(Category.inMobi) { "onAdDismissed placementId:${inMobiLoadParams.placementId}" }
            showListener?.onDismissed()
        }
    }
}
