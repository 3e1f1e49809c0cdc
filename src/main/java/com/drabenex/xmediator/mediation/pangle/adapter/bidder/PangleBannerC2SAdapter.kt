/*
 * Runs a client-to-server bid for a Pangle banner slot: getBids suspends while PAGBannerAd.loadAd
 * loads an ad for bidSlot.bidID at the configured size, and the load listener resumes it with
 * either a RequestFailed error or a bid response. The response carries the price read from the
 * ad's extra info and, under a fixed key, the loaded PAGBannerAd itself, along with the slot's bid
 * type.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.bidder

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize
import com.drabenex.xmediator.core.domain.banner.BannerSize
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

internal class PangleBannerC2SAdapter(
    private val bannerSize: BannerSize,
    val bidSlot: BidSlot
) : BidderAdapter {

    val tag = "Banner"

    override suspend fun getBids(): Either<AdapterLoadError,BidderAdapterResponse> =
        wrapCallback { continuation -> loadAd(continuation) }

    private fun loadAd(continuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>) {
        XMediatorLogger.debug(Category.pangleBidding) { "$tag: onLoad" }
        PAGBannerAd.loadAd(
            bidSlot.bidID,
            PAGBannerRequest(getBannerSize()),
            loadListener(continuation)
        )
    }

    /**
     * Maps the mediation BannerSize to Pangle's size by width and height only, without converting
     * units.
     */
    private fun getBannerSize(): PAGBannerSize =
        PAGBannerSize(bannerSize.width, bannerSize.height)

    private fun loadListener(continuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>) =
        object : PAGBannerAdLoadListener {
            // Pangle's code and message are carried into RequestFailed, and the second argument is
            // always null here.
            override fun onError(code: Int, message: String?) {
                XMediatorLogger.warning(Category.pangleBidding) { "$tag: load fail Code: $code Message: $message" }
                continuation.resume(AdapterLoadError.RequestFailed(code, null, message).error())
            }

            override fun onAdLoaded(ad: PAGBannerAd) {
                XMediatorLogger.info(Category.pangleBidding) { "$tag: onAdLoaded" }
                // The price is the "price" entry of mediaExtraInfo only when that entry is a
                // Double, narrowed to Float. A missing entry or one of another type gives a null
                // price rather than a failure. For example, 1.25 becomes 1.25f, while "1.25"
                // stored as a String becomes null.
                continuation.resume(
                    BidderAdapterResponse(
                        (ad.mediaExtraInfo["price"] as? Double)?.toFloat(),
                        mapOf(BANNER_REQUEST_KEY to ad),
                        null,
                        bidSlot.bidType
                    ).success()
                )
            }
        }

    companion object {
        private const val BANNER_REQUEST_KEY = "banner_request"
    }
}
