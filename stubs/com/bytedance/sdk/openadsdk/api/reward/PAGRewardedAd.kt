// Stand-in for the Pangle ads SDK (not served here): its rewarded ad, whose show plays shown, the reward,
// then dismissed.
package com.bytedance.sdk.openadsdk.api.reward

import android.app.Activity
import com.bytedance.sdk.openadsdk.api.PAGAd
import com.bytedance.sdk.openadsdk.api.PAGRequest

class PAGRewardedRequest : PAGRequest()

class PAGRewardItem(val rewardName: String, val rewardAmount: Int)

interface PAGRewardedAdLoadListener {
    fun onError(code: Int, message: String?)
    fun onAdLoaded(ad: PAGRewardedAd)
}

interface PAGRewardedAdInteractionListener {
    fun onAdShowed()
    fun onAdClicked()
    fun onAdDismissed()
    fun onUserEarnedReward(rewardItem: PAGRewardItem?)
    fun onUserEarnedRewardFail(code: Int, message: String?)
}

class PAGRewardedAd private constructor(slotId: String, request: PAGRequest) : PAGAd(slotId, request) {
    var adInteractionListener: PAGRewardedAdInteractionListener? = null

    /**
     * Ignores the activity and always rewards; the real SDK rewards only once the ad is watched
     * and may call onUserEarnedRewardFail.
     */
    fun show(activity: Activity) {
        adInteractionListener?.onAdShowed()
        adInteractionListener?.onUserEarnedReward(PAGRewardItem("reward", 1))
        adInteractionListener?.onAdDismissed()
    }

    companion object {
        fun loadAd(slotId: String, request: PAGRewardedRequest, listener: PAGRewardedAdLoadListener) =
            load({ PAGRewardedAd(slotId, request) }, listener::onError, listener::onAdLoaded)
    }
}
