/*
 * Wraps a Pangle rewarded ad object so the mediation layer can drive it through the
 * RewardedAdapter lifecycle. onLoad reports the bid win with the ad's price and signals loaded at
 * once. onShowed attaches an interaction listener and shows the ad; that listener forwards shown,
 * clicked and dismissed events to showListener and earned rewards to rewardListener. onDestroy
 * detaches the listener.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.bidder

import android.app.Activity

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.utils.pangleBidding

internal class PangleRewardedC2SRender(private var rewardedAd: PAGRewardedAd) :
    RewardedAdapter() {

    private val tag = "Rewarded"

    /**
     * Always true, because this class does not track load or show state.
     */
    override val isReady: Boolean
        get() = true

    override fun onLoad() {
        // The safe cast passes null to win when "price" is absent or not a Double.
        rewardedAd.win(rewardedAd.mediaExtraInfo["price"] as? Double)
        loadListener?.onLoaded()
    }

    override fun onShowed(activity: Activity) {
        // The listener is attached before show is called, and a fresh one replaces any listener
        // set earlier.
        rewardedAd.adInteractionListener = interactionListener()
        rewardedAd.show(activity)
    }

    override fun onDestroy() {
        rewardedAd.adInteractionListener = null
    }

    private fun interactionListener() = object : PAGRewardedAdInteractionListener {
        override fun onAdShowed() {
            XMediatorLogger.debug(Category.pangleBidding) { "$tag: onAdShowed" }
            showListener?.onShowed()
        }

        override fun onAdClicked() {
            XMediatorLogger.debug(Category.pangleBidding) { "$tag: onAdClicked" }
            showListener?.onClicked()
        }

        override fun onAdDismissed() {
            XMediatorLogger.debug(Category.pangleBidding) { "$tag: onAdDismissed" }
            showListener?.onDismissed()
        }

        // The reward name and amount are only logged. rewardListener.onEarnReward is called
        // without them, even when rewardItem is null.
        override fun onUserEarnedReward(rewardItem: PAGRewardItem?) {
            XMediatorLogger.info(Category.pangleBidding) { "$tag: onUserEarnedReward ${rewardItem?.rewardName} ${rewardItem?.rewardAmount}" }
            rewardListener?.onEarnReward()
        }

        // A failed reward is only logged; no listener of this adapter is notified.
        override fun onUserEarnedRewardFail(code: Int, message: String?) {
            XMediatorLogger.warning(Category.pangleBidding) {
                "$tag: earned reward fail Code: $code Message: $message"
            }
        }
    }
}
