/*
 * Requests a BidMachine interstitial bid for one bid slot and suspends until the SDK reports the
 * outcome. getBids pushes consent into Stack, chooses the ad content type from the slot's bid type
 * and suspends through wrapCallback. loadAd attaches a listener and starts the request. Expiry and
 * failure resume with RequestFailed, and success resumes with a BidderAdapterResponse that carries
 * the request under interstitial_request, the key createInterstitialAdapter reads.
 */
package com.drabenex.xmediator.mediation.stack.adapter.bidder

import android.content.Context
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.stack.utils.Stack
import com.drabenex.xmediator.mediation.stack.utils.stack
import io.bidmachine.AdContentType
import io.bidmachine.AdRequest
import io.bidmachine.interstitial.InterstitialRequest
import io.bidmachine.models.AuctionResult
import io.bidmachine.utils.BMError

class StackInterstitialBidderAdapter(
    private val bidSlot: BidSlot,
    private val context: Context,
    private val consentConfiguration: ConsentConfiguration
) : BidderAdapter {

    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> {
        // Consent is pushed before the request is built, just as the banner bidder does.
        Stack.updateConsent(consentConfiguration)
        val requestBuilder = InterstitialRequest.Builder()
            .setAdContentType(getAdContentType())

        // Suspends until one of loadAd's listener callbacks resumes safeContinuation.
        return wrapCallback { safeContinuation ->
            loadAd(requestBuilder, safeContinuation)
        }
    }

    /**
     * Builds the request with its result listener already attached, then sends it with the stored
     * context.
     */
    private fun loadAd(
        requestBuilder: InterstitialRequest.Builder,
        safeContinuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>
    ) {
        val interstitialRequest = requestBuilder
            .setListener(object : AdRequest.AdRequestListener<InterstitialRequest> {
                override fun onRequestExpired(interstitialRequest: InterstitialRequest) {
                    // Logs the slot id and type, since expiry carries no error details.
                    XMediatorLogger.warning(Category.stack) { "onRequestExpired: ${bidSlot.bidID}-${bidSlot.bidType}" }
                    // Expiry becomes RequestFailed named expired, without a code or message.
                    safeContinuation.resume(error(AdapterLoadError.RequestFailed(errorName = "expired")))
                }

                override fun onRequestFailed(interstitialRequest: InterstitialRequest, bmError: BMError) {
                    // The BMError code and message are copied into RequestFailed.
                    XMediatorLogger.warning(Category.stack) { "onRequestFailed: ${bmError.code}-${bmError.message}" }
                    safeContinuation.resume(
                        error(
                            AdapterLoadError.RequestFailed(
                                errorCode = bmError.code,
                                errorMessage = bmError.message
                            )
                        )
                    )
                }

                // The price is narrowed to Float, and bidType comes from the slot, so it may be
                // null.
                override fun onRequestSuccess(interstitialRequest: InterstitialRequest, auctionResult: AuctionResult) {
                    safeContinuation.resume(
                        success(
                            BidderAdapterResponse(
                                price = auctionResult.price.toFloat(),
                                params = mapOf(
                                    "interstitial_request" to interstitialRequest
                                ),
                                bidType = bidSlot.bidType
                            )
                        )
                    )
                }
            }).build()

        // The request starts only after the listener is attached, so its outcome always reaches
        // the continuation.
        interstitialRequest.request(context)
    }

    private fun getAdContentType(): AdContentType {
        // Maps MRAID to Static and VAST to Video. A slot with no bid type (null) asks for All
        // content. The when covers null explicitly and has no else branch.
        return when (bidSlot.bidType) {
            BidType.MRAID -> AdContentType.Static
            BidType.VAST -> AdContentType.Video
            null -> AdContentType.All
        }
    }
}
