/*
 * Requests a BidMachine banner bid for one bid slot and turns the SDK's listener callbacks into a
 * suspended Either result. getBids pushes this bid's consent into Stack, builds a request sized
 * from the core BannerSize and suspends through wrapCallback. loadAd then attaches a listener and
 * starts the request. The first outcome resumes the continuation. Expiry and failure become
 * RequestFailed, and success becomes a BidderAdapterResponse that carries the request itself under
 * banner_request for the network's createBannerAdapter.
 */
package com.drabenex.xmediator.mediation.stack.adapter.bidder

import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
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
import com.drabenex.xmediator.mediation.stack.utils.Stack
import com.drabenex.xmediator.mediation.stack.utils.stack
import io.bidmachine.AdRequest
import io.bidmachine.banner.BannerRequest
import io.bidmachine.models.AuctionResult
import io.bidmachine.utils.BMError

class StackBannerBidderAdapter(
    private val bannerSize: BannerSize,
    private val bidSlot: BidSlot,
    private val context: Context,
    private val consentConfiguration: ConsentConfiguration
) : BidderAdapter {

    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> {
        // Consent is pushed before the request is built or sent.
        Stack.updateConsent(consentConfiguration)
        val requestBuilder = BannerRequest.Builder()
            .setSize(getBannerSize())

        // The coroutine stays suspended until one of the listener callbacks in loadAd resumes
        // safeContinuation.
        return wrapCallback { safeContinuation ->
            loadAd(requestBuilder, safeContinuation)
        }
    }


    /**
     * Attaches the result listener at build time, then starts the request with the stored context.
     */
    private fun loadAd(
        bannerRequestBuilder: BannerRequest.Builder,
        safeContinuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>
    ) {
        val bannerRequest = bannerRequestBuilder
            .setListener(object : AdRequest.AdRequestListener<BannerRequest> {
                override fun onRequestExpired(bannerRequest: BannerRequest) {
                    // The log includes the slot's id and type, because the expired request carries
                    // no error details.
                    XMediatorLogger.warning(Category.stack) { "onRequestExpired: Banner ${bidSlot.bidID}-${bidSlot.bidType}" }
                    // Expiry is reported as a failed bid named expired, with no code or message.
                    safeContinuation.resume(error(AdapterLoadError.RequestFailed(errorName = "expired")))
                }

                override fun onRequestFailed(bannerRequest: BannerRequest, bmError: BMError) {
                    // The SDK's error code and message are passed on unchanged in RequestFailed.
                    XMediatorLogger.warning(Category.stack) { "onRequestFailed: Banner ${bmError.code}-${bmError.message}" }
                    safeContinuation.resume(
                        error(
                            AdapterLoadError.RequestFailed(
                                errorCode = bmError.code,
                                errorMessage = bmError.message
                            )
                        )
                    )
                }

                // The SDK price is narrowed to Float, so 1.25 becomes 1.25f. The bid type is
                // copied from the slot rather than from the auction.
                override fun onRequestSuccess(bannerRequest: BannerRequest, auctionResult: AuctionResult) {
                    safeContinuation.resume(
                        success(
                            BidderAdapterResponse(
                                price = auctionResult.price.toFloat(),
                                params = mapOf(
                                    "banner_request" to bannerRequest
                                ),
                                bidType = bidSlot.bidType
                            )
                        )
                    )

                }
            }).build()

        // The listener was attached when the request was built, before the request starts, so
        // every outcome reaches safeContinuation.
        bannerRequest.request(context)
    }

    /**
     * Maps the core sizes to fixed BidMachine sizes: Phone 320x50, Tablet 728x90, Mrec 300x250.
     */
    private fun getBannerSize(): io.bidmachine.banner.BannerSize {
        // The when has no else branch, so adding a BannerSize value breaks compilation here until
        // it is mapped.
        return when (bannerSize) {
            BannerSize.Phone -> io.bidmachine.banner.BannerSize.Size_320x50
            BannerSize.Tablet -> io.bidmachine.banner.BannerSize.Size_728x90
            BannerSize.Mrec -> io.bidmachine.banner.BannerSize.Size_300x250
        }
    }
}
