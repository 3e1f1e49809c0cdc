/*
 * Wraps a BidMachine rewarded ad behind the mediator's RewardedAdapter. onLoad creates the ad,
 * attaches one shared listener and loads the prepared request. The listener forwards the SDK
 * callbacks to the base class's load, show and reward listeners. isReady and onShowed act on the
 * ad that onLoad created, so they have no effect before it runs. onDestroy releases both the
 * request and the ad.
 */
package com.drabenex.xmediator.mediation.stack.adapter.mediation

import android.app.Activity
import android.content.Context

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.stack.utils.stack

import io.bidmachine.rewarded.RewardedAd
import io.bidmachine.rewarded.RewardedListener
import io.bidmachine.rewarded.RewardedRequest
import io.bidmachine.utils.BMError

internal class StackRewardedAdapter(
    private val rewardedRequest: RewardedRequest,
    private val applicationContext: Context
) : RewardedAdapter() {

    /**
     * Null until onLoad runs; while it is null, isReady reports false and onShowed does nothing.
     */
    private var rewardedAd: RewardedAd? = null

    override fun onLoad() {
        rewardedAd = RewardedAd(applicationContext)
        rewardedAd?.run {
            // The listener is attached before load is called, so load results reach it.
            setListener(listener)
            load(rewardedRequest)
        }
    }

    /**
     * Created when the adapter is constructed, so it already exists when onLoad first reads it.
     */
    private val listener = object : RewardedListener {
        override fun onAdLoaded(rewardedAd: RewardedAd) {
            XMediatorLogger.debug(Category.stack) { "onLoaded" }
            loadListener?.onLoaded(rewardedAd.auctionResult?.creativeId)
        }

        override fun onAdLoadFailed(rewardedAd: RewardedAd, error: BMError) {
            XMediatorLogger.debug(Category.stack) { "onFailedToLoad: Rewarded ${error.code}-${error.message}" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorCode = error.code,
                    errorMessage = error.message
                )
            )
        }

        override fun onAdImpression(rewardedAd: RewardedAd) {
            XMediatorLogger.debug(Category.stack) { "onNetworkImpression" }
            // A single impression callback reports both onShowed and onNetworkImpression, in that
            // order.
            showListener?.onShowed()
            showListener?.onNetworkImpression()
        }

        override fun onAdClicked(rewardedAd: RewardedAd) {
            XMediatorLogger.debug(Category.stack) { "onClicked" }
            showListener?.onClicked()
        }

        override fun onAdExpired(rewardedAd: RewardedAd) {
            XMediatorLogger.warning(Category.stack) {
                "onAdExpired: ${rewardedRequest.auctionResult?.creativeFormat}-${rewardedRequest.auctionResult?.id}"
            }
            // Expiry is reported as a show failure with the message "expired", with no error code.
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(message = "expired")
            )
        }

        override fun onAdShowFailed(rewardedAd: RewardedAd, error: BMError) {
            XMediatorLogger.error(Category.stack) { "onFailedToShow: Rewarded ${error.code}-${error.message}" }
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(errorCode = error.code, message = error.message)
            )
        }

        // The finished flag is not forwarded, so dismissal is reported the same whether or not the
        // ad completed.
        override fun onAdClosed(rewardedAd: RewardedAd, finished: Boolean) {
            XMediatorLogger.debug(Category.stack) { "onDismissed" }
            showListener?.onDismissed()
        }

        override fun onAdRewarded(rewardedAd: RewardedAd) {
            XMediatorLogger.debug(Category.stack) { "onEarnReward" }
            rewardListener?.onEarnReward()
        }
    }

    override val isReady: Boolean get() {
        // Returns false when no ad has been created yet.
        return rewardedAd?.canShow() ?: false
    }

    override fun onShowed(activity: Activity) {
        rewardedAd?.show()
    }

    override fun onDestroy() {
        // The request and the ad are released separately, in this order.
        rewardedRequest.destroy()
        rewardedAd?.destroy()
    }
}
