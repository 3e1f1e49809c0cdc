/*
 * Requests a Pangle rewarded ad for one bid slot and turns the outcome into a bid result for the
 * prebid layer. getBids suspends through wrapCallback, which hands loadAd a SafeContinuation.
 * loadAd starts the SDK load with the slot's bidID and a listener built around that continuation.
 * The listener resumes it either with a RequestFailed error or with a response that carries the
 * ad's price and the loaded ad itself.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.bidder

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.pangle.utils.pangleBidding

internal class PangleRewardedC2SAdapter(private val bidSlot: BidSlot) : BidderAdapter {
    private val tag = "Rewarded"

    /**
     * Callers suspend here until one of the listener callbacks below resumes the continuation.
     */
    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> = wrapCallback(::loadAd)

    private fun loadAd(safeContinuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>) {
        val request = PAGRewardedRequest()
        // The request is sent with default settings; only bidSlot.bidID identifies what is loaded.
        PAGRewardedAd.loadAd(bidSlot.bidID, request, loadListener(safeContinuation))
    }

    private fun loadListener(safeContinuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>) =
        object : PAGRewardedAdLoadListener {
            override fun onError(code: Int, message: String?) {
                // The SDK's code and message are kept in RequestFailed. The continuation is
                // resumed before the warning is logged.
                safeContinuation.resume(error(AdapterLoadError.RequestFailed(code, errorMessage = message)))
                XMediatorLogger.warning(Category.pangleBidding) {
                    "$tag: load fail Code: $code Message: $message"
                }
            }

            override fun onAdLoaded(ad: PAGRewardedAd) {
                XMediatorLogger.info(Category.pangleBidding) { "$tag: onAdLoaded" }
                // The price is taken from mediaExtraInfo["price"] when it is a Double and narrowed
                // to Float, so 1.25 becomes 1.25f. A missing or non-Double value gives a null
                // price. The loaded ad goes into params under "rewarded_request" so the code that
                // consumes the response can reach the ad instance. The bidType is copied from the
                // slot.
                safeContinuation.resume(
                    success(
                        BidderAdapterResponse(
                            price = (ad.mediaExtraInfo["price"] as? Double)?.toFloat(),
                            params = mapOf("rewarded_request" to ad),
                            bidType = bidSlot.bidType
                        )
                    )
                )
            }
        }
}
