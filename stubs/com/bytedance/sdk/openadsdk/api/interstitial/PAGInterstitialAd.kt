// Stand-in for the Pangle ads SDK (not served here): its interstitial, whose show plays shown, then dismissed.
package com.bytedance.sdk.openadsdk.api.interstitial

import android.app.Activity
import com.bytedance.sdk.openadsdk.api.PAGAd
import com.bytedance.sdk.openadsdk.api.PAGRequest

class PAGInterstitialRequest : PAGRequest()

interface PAGInterstitialAdLoadListener {
    fun onError(code: Int, message: String?)
    fun onAdLoaded(ad: PAGInterstitialAd)
}

interface PAGInterstitialAdInteractionListener {
    fun onAdShowed()
    fun onAdClicked()
    fun onAdDismissed()
}

class PAGInterstitialAd private constructor(slotId: String, request: PAGRequest) : PAGAd(slotId, request) {
    var adInteractionListener: PAGInterstitialAdInteractionListener? = null

    /**
     * Ignores the activity and dismisses at once; the real SDK shows the ad until the user closes
     * it.
     */
    fun show(activity: Activity) {
        adInteractionListener?.onAdShowed()
        adInteractionListener?.onAdDismissed()
    }

    companion object {
        fun loadAd(slotId: String, request: PAGInterstitialRequest, listener: PAGInterstitialAdLoadListener) =
            load({ PAGInterstitialAd(slotId, request) }, listener::onError, listener::onAdLoaded)
    }
}
