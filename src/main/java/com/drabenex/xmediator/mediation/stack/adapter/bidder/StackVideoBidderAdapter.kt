/*
 * Fetches a rewarded-ad bid for one bid slot and returns it from a suspending call. getBids
 * applies the current consent, builds a RewardedRequest placed on the slot's bidID, and hands it
 * to loadAd inside wrapCallback. loadAd attaches a listener to the builder and sends the request.
 * Whichever listener callback fires resumes the SafeContinuation, and that value becomes getBids'
 * result. Success carries the auction price and the request object itself; expiry and failure both
 * become AdapterLoadError.RequestFailed.
 */
package com.drabenex.xmediator.mediation.stack.adapter.bidder

import android.content.Context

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
import io.bidmachine.models.AuctionResult
import io.bidmachine.rewarded.RewardedRequest
import io.bidmachine.utils.BMError

internal class StackVideoBidderAdapter(
    private val bidSlot: BidSlot,
    private val context: Context,
    private val consentConfiguration: ConsentConfiguration
) : BidderAdapter {

    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> {
        // Runs before the request is built or sent, so the request goes out under the current
        // consent settings.
        Stack.updateConsent(consentConfiguration)

        val builder = RewardedRequest.Builder().setPlacementId(bidSlot.bidID)

        // The lambda only starts the request; the returned Either is the value that one of the
        // listener callbacks below passes to resume.
        return wrapCallback { safeContinuation ->
            loadAd(builder, safeContinuation)
        }
    }

    private fun loadAd(
        builder: RewardedRequest.Builder,
        safeContinuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>
    ) {
        // The listener is set on the builder before build(), so the built request carries it.
        builder.setListener(object : AdRequest.AdRequestListener<RewardedRequest> {

            override fun onRequestExpired(rewardedRequest: RewardedRequest) {
                XMediatorLogger.warning(Category.stack) { "onRequestExpired: ${bidSlot.bidID}-${bidSlot.bidType}" }
                // Expiry is reported as a load failure with a null code and the name "expired".
                safeContinuation.resume(AdapterLoadError.RequestFailed(null, "expired").error())
            }

            override fun onRequestFailed(rewardedRequest: RewardedRequest, error: BMError) {
                XMediatorLogger.warning(Category.stack) { "onRequestFailed: ${error.code}-${error.message}" }
                // Passes on the SDK's error code and message so the caller can tell failures
                // apart.
                safeContinuation.resume(AdapterLoadError.RequestFailed(error.code, errorMessage = error.message).error())
            }

            override fun onRequestSuccess(rewardedRequest: RewardedRequest, auctionResult: AuctionResult) {
                // The auction price is narrowed to Float, so a price like 0.123456789 arrives as
                // about 0.12345679f. The request object is returned under the "rewarded_request"
                // key, and the slot's bidType is kept with the bid.
                safeContinuation.resume(BidderAdapterResponse(auctionResult.price.toFloat(), mapOf("rewarded_request" to rewardedRequest), bidType = bidSlot.bidType).success())
            }

        })
        builder.build().request(context)
    }
}
