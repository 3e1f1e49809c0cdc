/*
 * Adapts the network SDK's rewarded video to the host's rewarded contract. onLoad builds and
 * requests an ad, onShowed shows it, and one SDK listener turns its callbacks into host load,
 * impression, click, reward and dismiss events. The shown event is raised from onShowed itself
 * when the SDK accepts the show. showRequested decides whether the single error callback is a load
 * or a show failure.
 */
package com.drabenex.xmediator.mediation.facebook

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.facebook.utils.facebook
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener

/**
 * One rewarded video per load; the ad object lives until onDestroy.
 */
internal class FacebookRewardedAdapter(
    private val application: Application,
    private val loadParams: FacebookLoadParams
) : RewardedAdapter() {

    private var rewardedVideoAd: RewardedVideoAd? = null

    /**
     * The SDK reports load and show errors through one callback: an error after onShowed is a show
     * failure.
     */
    private var showRequested = false

    /**
     * False with no ad held, before load or after destroy.
     */
    override val isReady get() = rewardedVideoAd?.isAdLoaded == true

    override fun onLoad() {
        // Each load builds a fresh ad with the bid payload, replacing any earlier one.
        rewardedVideoAd = RewardedVideoAd(application, loadParams.placementId).apply {
            loadAd(buildLoadAdConfig().withAdListener(rewardedListener).withBid(loadParams.bidPayload).build())
        }
    }

    override fun onShowed(activity: Activity) {
        // Set before show, so an error reported from within show already counts as a show failure.
        showRequested = true
        // The SDK has no displayed callback for rewarded video: an accepted show is the shown event.
        if (rewardedVideoAd?.show() == true) {
            // When show returns false, or no ad is held, the host gets no shown event from here.
            XMediatorLogger.debug(Category.facebook) { "Rewarded.OnShowed for: ${loadParams.placementId}" }
            showListener?.onShowed()
        }
    }

    override fun onDestroy() {
        // Releases the SDK ad; isReady then reads false.
        rewardedVideoAd?.destroy()
        rewardedVideoAd = null
    }

    private val rewardedListener = object : RewardedVideoAdListener {
        override fun onAdLoaded(ad: Ad) {
            XMediatorLogger.info(Category.facebook) { "Rewarded.Loaded for: ${ad.placementId}" }
            loadListener?.onLoaded()
        }

        override fun onError(ad: Ad, adError: AdError) {
            XMediatorLogger.info(Category.facebook) { "Rewarded.OnError: Code ${adError.errorCode} - ${adError.errorMessage}" }
            // Same split as for interstitials: before onShowed a failure is a load failure, after
            // it a show failure.
            if (showRequested) {
                showListener?.onFailedToShow(AdapterShowError.ShowFailed(adError.errorCode, adError.errorMessage))
            } else {
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(errorCode = adError.errorCode, errorMessage = adError.errorMessage)
                )
            }
        }

        override fun onLoggingImpression(ad: Ad) {
            XMediatorLogger.info(Category.facebook) { "Rewarded.OnNetworkImpression for: ${ad.placementId}" }
            // Sent on the SDK's impression, which is separate from the shown event raised in
            // onShowed.
            showListener?.onNetworkImpression()
        }

        override fun onAdClicked(ad: Ad) {
            XMediatorLogger.debug(Category.facebook) { "Rewarded.OnClicked for: ${ad.placementId}" }
            showListener?.onClicked()
        }

        override fun onRewardedVideoCompleted() {
            // Completion of the video is what grants the reward; this callback carries no Ad, so
            // the log uses the configured placement.
            XMediatorLogger.info(Category.facebook) { "Rewarded.OnEarnReward for: ${loadParams.placementId}" }
            rewardListener?.onEarnReward()
        }

        override fun onRewardedVideoClosed() {
            XMediatorLogger.debug(Category.facebook) { "Rewarded.OnDismissed for: ${loadParams.placementId}" }
            // The closed callback is the dismiss; destroy is still left to the host.
            showListener?.onDismissed()
        }
    }
}
