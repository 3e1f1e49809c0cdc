/*
 * Loads a Pangle rewarded placement for the waterfall and drives it through the host's rewarded
 * lifecycle. A successful onLoad stores the ad and makes isReady true. onShowed attaches the
 * interaction listener and shows the ad; onDestroy detaches the listener and drops the ad. Show
 * events and the earned reward reach the host only through the listener attached in onShowed, so
 * an ad that was never shown reports nothing.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.mediation

import android.app.Activity
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.entities.PangleLoadParams
import com.drabenex.xmediator.mediation.pangle.utils.pangle

/**
 * Waterfall rewarded ad: loads the placement, shows the loaded ad and hands on its reward.
 */
internal class PangleRewardedAdapter(private val loadParams: PangleLoadParams) : RewardedAdapter() {

    private val tag = "Rewarded"
    /**
     * Set by a successful load and cleared only by onDestroy.
     */
    private var rewardedAd: PAGRewardedAd? = null

    /**
     * True from a successful load until onDestroy; a failed load leaves it false.
     */
    override val isReady: Boolean
        get() = rewardedAd != null

    override fun onLoad() {
        XMediatorLogger.debug(Category.pangle) { "$tag: onLoad ${loadParams.placementId}" }
        val request = PAGRewardedRequest()
        PAGRewardedAd.loadAd(loadParams.placementId, request, object : PAGRewardedAdLoadListener {
            override fun onError(code: Int, message: String?) {
                XMediatorLogger.warning(Category.pangle) { "$tag: load fail Code: $code Message: $message" }
                // The SDK's code and message pass through unchanged; the ad stays null and isReady
                // stays false.
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(code, errorMessage = message))
            }

            override fun onAdLoaded(ad: PAGRewardedAd) {
                XMediatorLogger.info(Category.pangle) { "$tag: onAdLoaded" }
                // Stored before onLoaded, so isReady already reads true inside the host's
                // callback.
                rewardedAd = ad
                loadListener?.onLoaded()
            }
        })
    }

    override fun onShowed(activity: Activity) {
        // Does nothing when no ad is loaded.
        rewardedAd?.run {
            // Set before show, so early events such as onAdShowed are delivered.
            adInteractionListener = interactionListener()
            show(activity)
        }
    }

    override fun onDestroy() {
        // Detached first, so the dropped ad can no longer reach the host's listeners.
        rewardedAd?.adInteractionListener = null
        rewardedAd = null
    }

    private fun interactionListener() = object : PAGRewardedAdInteractionListener {
        override fun onAdShowed() {
            XMediatorLogger.debug(Category.pangle) { "$tag: onAdShowed" }
            showListener?.onShowed()
        }

        override fun onAdClicked() {
            XMediatorLogger.debug(Category.pangle) { "$tag: onAdClicked" }
            showListener?.onClicked()
        }

        override fun onAdDismissed() {
            XMediatorLogger.debug(Category.pangle) { "$tag: onAdDismissed" }
            showListener?.onDismissed()
        }

        // The item may be null. Its name and amount are only logged, and the host gets a reward
        // without them.
        override fun onUserEarnedReward(rewardItem: PAGRewardItem?) {
            XMediatorLogger.info(Category.pangle) { "$tag: onUserEarnedReward ${rewardItem?.rewardName} ${rewardItem?.rewardAmount}" }
            rewardListener?.onEarnReward()
        }

        // A failed reward is only logged; the host hears neither a reward nor an error.
        override fun onUserEarnedRewardFail(code: Int, message: String?) {
            XMediatorLogger.warning(Category.pangle) { "$tag: earned reward fail Code: $code Message: $message" }
        }
    }
}
