/*
 * Runs a client-to-server bid for a Pangle interstitial slot: getBids suspends while
 * PAGInterstitialAd.loadAd loads an ad for bidSlot.bidID with a default request. The listener then
 * resumes it with either a RequestFailed error or a bid response. The response holds the parsed
 * price, the loaded PAGInterstitialAd under a fixed key and the slot's bid type, mirroring the
 * banner bid adapter.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.bidder

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest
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

internal class PangleInterstitialC2SAdapter(val bidSlot: BidSlot) : BidderAdapter {

    val tag = "Interstitial"

    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> =
        wrapCallback { continuation -> loadAd(continuation) }

    private fun loadAd(continuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>) {
        PAGInterstitialAd.loadAd(
            bidSlot.bidID,
            PAGInterstitialRequest(),
            loadListener(continuation)
        )
    }

    private fun loadListener(continuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>) =
        object : PAGInterstitialAdLoadListener {
            override fun onError(code: Int, message: String?) {
                // Here the continuation is resumed before the warning is logged, the reverse of
                // the banner adapter's order, and the log line uses a literal prefix equal to tag.
                continuation.resume(AdapterLoadError.RequestFailed(code, null, message).error())
                XMediatorLogger.warning(Category.pangleBidding) { "Interstitial: load fail Code: $code Message: $message" }
            }

            override fun onAdLoaded(ad: PAGInterstitialAd) {
                XMediatorLogger.info(Category.pangleBidding) { "$tag: onAdLoaded" }
                // The price is the "price" extra only if it is a Double, narrowed to Float. For
                // example, 0.8 gives 0.8f, while a missing or non-Double entry gives a null price
                // but still a success.
                continuation.resume(
                    BidderAdapterResponse(
                        (ad.mediaExtraInfo["price"] as? Double)?.toFloat(),
                        mapOf(INTERSTITIAL_REQUEST_KEY to ad),
                        null,
                        bidSlot.bidType
                    ).success()
                )
            }
        }

    companion object {
        private const val INTERSTITIAL_REQUEST_KEY = "interstitial_request"
    }
}
