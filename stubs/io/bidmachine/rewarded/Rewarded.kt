// Stand-in for the BidMachine ads SDK (not served here): the rewarded request, by placement, and ad, which
// rewards after its impression.
package io.bidmachine.rewarded

import android.content.Context
import io.bidmachine.AdRequest
import io.bidmachine.FullScreenAd
import io.bidmachine.FullScreenAdListener

class RewardedRequest private constructor(placementId: String?, listener: AdRequestListener<RewardedRequest>?) :
    AdRequest<RewardedRequest>("Video", placementId, listener) {

    class Builder : AdRequest.Builder<RewardedRequest.Builder, RewardedRequest>() {
        private var placementId: String? = null

        fun setPlacementId(placementId: String) = apply { this.placementId = placementId }

        override fun build() = RewardedRequest(placementId, listener)
    }
}

interface RewardedListener : FullScreenAdListener<RewardedAd> {
    fun onAdRewarded(ad: RewardedAd)
}

class RewardedAd(context: Context) : FullScreenAd<RewardedAd>(context) {
    private var adListener: RewardedListener? = null
    override val listener get() = adListener

    fun setListener(listener: RewardedListener) {
        adListener = listener
    }

    override fun onShown() {
        // The reward comes right after the impression with no video played, while the real SDK
        // rewards once the video is watched.
        adListener?.onAdRewarded(this)
    }
}
